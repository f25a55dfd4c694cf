// Stands in for the registration + CA server that CertService calls: JSON over HTTP on 127.0.0.1, state in memory.
package com.ralvalor.certserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST endpoints, JSON in and out; the caller's card ID comes in the header "cardID".
 * Answers: 200 {"result","message"} (apply cert: {"cert"}); errors: 4xx/5xx {"errCode","message"}.
 * Start: java -cp CLASSES:bcprov:bcpkix:bcutil:gson com.ralvalor.certserver.CertServer [port]
 */
public class CertServer {
    public static final int DEFAULT_PORT = 18080;
    // errCode values; 1004 and 1005 are OkNetError.NOT_FOUND_CHECK_INFO_CODE / NOT_EXIST_INFO_CODE
    static final String BAD_REQUEST = "1001", SMS_TOO_OFTEN = "1002", BAD_P10 = "1003",
            NOT_FOUND_CHECK_INFO = "1004", NOT_EXIST_INFO = "1005", BAD_SIGN = "1006";
    static final String PROJECT_LABEL = "cert_creation";
    static final long SMS_INTERVAL_MS = 60000;
    // subject of src/main/assets/root.cer, whose key is CA_KEY
    static final String CA_DN = "CN=Test Root CA,O=Cert Server Stand-in,C=CN";

    private static final Provider BC = new BouncyCastleProvider();
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;
    private static PrivateKey caKey;

    private static final Map<String, String> phoneCard = new HashMap<>();   // phone -> card ID it is bound to
    private static final Map<String, Long> smsTime = new HashMap<>();       // phone -> last SMS code time
    private static final Map<String, String> smsCode = new HashMap<>();     // phone -> SMS code
    private static final Map<String, String> applications = new HashMap<>(); // ID number -> subject DN
    private static final Map<String, X509CertificateHolder> certs = new HashMap<>(); // serial (hex) -> cert
    private static final Map<String, String> certCard = new HashMap<>();    // serial (hex) -> card ID
    private static final List<String> writeFails = new ArrayList<>();       // accepted write-fail reports

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("cert server listening on 127.0.0.1:" + port);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CertServer::handle);
        server.start();
    }

    /** Stops and forgets everything it held. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        for (Map<?, ?> m : Arrays.asList(phoneCard, smsTime, smsCode, applications, certs, certCard)) {
            m.clear();
        }
        writeFails.clear();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            JsonObject req;
            try {
                req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, BAD_REQUEST, "bad_request");
            }
            answer = answer(ex.getRequestURI().getPath(), req, ex.getRequestHeaders().getFirst("cardID"));
        } catch (Fail f) {
            status = f.status;
            answer = error(f.code, f.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error("500", String.valueOf(e));
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object answer(String path, JsonObject req, String card) throws Exception {
        switch (path) {
            case "/phone/verify": {
                // "0": a well-formed mobile number not bound to another card ID
                String phone = str(req, "phone"), bound = phoneCard.get(phone);
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return result("1", "phone_invalid");
                }
                return bound == null || bound.equals(card) ? result("0", "") : result("1", "phone_bound");
            }
            case "/sms/request": {
                String phone = str(req, "phone");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    throw new Fail(400, BAD_REQUEST, "fail_send_message");
                }
                Long last = smsTime.get(phone);
                if (last != null && System.currentTimeMillis() - last < SMS_INTERVAL_MS) {
                    throw new Fail(400, SMS_TOO_OFTEN, "transcend_sms_send_times");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsTime.put(phone, System.currentTimeMillis());
                smsCode.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return result("0", "");
            }
            case "/identity/apply": {
                // phone only: approved at once with its DN; with an ID number: to review
                String name = str(req, "name"), idNo = str(req, "idNo"), phone = str(req, "phone");
                if (idNo.isEmpty()) {
                    if (phone.isEmpty()) {
                        throw new Fail(400, BAD_REQUEST, "bad_request");
                    }
                    return result("1", dn(name.isEmpty() ? phone : name));
                }
                applications.put(idNo, dn(name.isEmpty() ? idNo : name));
                return result("0", "");
            }
            case "/identity/query": {
                // an application under review is approved on this query
                String dn = applications.get(str(req, "identityNo"));
                if (dn == null) {
                    throw new Fail(400, NOT_FOUND_CHECK_INFO, "not_found_check_info");
                }
                return result("1", dn);
            }
            case "/cert/apply":
                return applyCert(req, card);
            case "/cert/state":
                // "3" normal, "4" no such certificate
                return result(certs.containsKey(str(req, "sn")) ? "3" : "4", "");
            case "/cert/writefail":
                return writeFail(req);
            default:
                throw new Fail(404, "404", "no_such_endpoint");
        }
    }

    /** Issues an X.509 v3 certificate for the PKCS#10 request's key and subject, signed by the CA. */
    private static Object applyCert(JsonObject req, String card) throws Exception {
        PKCS10CertificationRequest csr;
        try {
            csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(str(req, "p10")));
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC)
                    .build(csr.getSubjectPublicKeyInfo()))) {
                throw new IllegalArgumentException("signature");
            }
        } catch (Exception e) {
            throw new Fail(400, BAD_P10, "p10_invalid");
        }
        BigInteger serial = new BigInteger(63, RANDOM).setBit(62);
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name(CA_DN), serial,
                new Date(now - 86400000L), new Date(now + 365L * 86400000L), csr.getSubject(),
                csr.getSubjectPublicKeyInfo());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        X509CertificateHolder cert = builder.build(
                new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(caKey()));
        String sn = serial.toString(16);
        certs.put(sn, cert);
        certCard.put(sn, card);
        JsonElement chipInfo = req.get("chipInfo");
        String phone = chipInfo != null && chipInfo.isJsonObject() ? str(chipInfo.getAsJsonObject(), "phone") : "";
        if (!phone.isEmpty() && card != null && !card.isEmpty()) {
            phoneCard.put(phone, card);
        }
        System.out.println("issued " + sn + " to " + csr.getSubject() + " for card " + card);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("cert", Base64.getEncoder().encodeToString(cert.getEncoded()) + "#" + PROJECT_LABEL);
        return answer;
    }

    /**
     * Checks sign (Base64) over the JSON text of info with the issued certificate's key:
     * SHA256withRSA, or SM3withSM2 (default user ID) with a plain r||s signature.
     */
    private static Object writeFail(JsonObject req) throws Exception {
        JsonObject info = req.getAsJsonObject("info");
        X509CertificateHolder cert = info == null ? null : certs.get(str(info, "sn"));
        if (cert == null) {
            throw new Fail(400, NOT_EXIST_INFO, "cert_not_exist");
        }
        boolean ok;
        try {
            byte[] sig = Base64.getDecoder().decode(str(req, "sign"));
            PublicKey key = new JcaX509CertificateConverter().setProvider(BC).getCertificate(cert).getPublicKey();
            Signature verifier;
            if (key instanceof RSAPublicKey) {
                verifier = Signature.getInstance("SHA256withRSA", BC);
            } else {
                verifier = Signature.getInstance("SM3withSM2", BC);
                int half = sig.length / 2;
                sig = new DERSequence(new ASN1Encodable[]{
                        new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 0, half))),
                        new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, half, sig.length)))}).getEncoded();
            }
            verifier.initVerify(key);
            verifier.update(GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
            ok = verifier.verify(sig);
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            throw new Fail(400, BAD_SIGN, "sign_invalid");
        }
        writeFails.add(GSON.toJson(info));
        System.out.println("write failed: " + GSON.toJson(info));
        return result("0", "");
    }

    private static String dn(String applicant) {
        return "CN=" + applicant.replaceAll("[,=+\"\\\\<>;#]", "") + ",OU=Mobile,O=Cert Server Stand-in,C=CN";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static Map<String, String> result(String result, String message) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        return m;
    }

    private static Map<String, String> error(String code, String message) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("errCode", code);
        m.put("message", message);
        return m;
    }

    private static PrivateKey caKey() throws Exception {
        if (caKey == null) {
            caKey = KeyFactory.getInstance("RSA", BC)
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(CA_KEY)));
        }
        return caKey;
    }

    private static class Fail extends Exception {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** The CA's RSA 2048 private key, Base64 PKCS#8 (test key of this stand-in only). */
    private static final String CA_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCwOhj2JGUT4At0D89A61lAs/mOuPuxGWLB1kUB"
            + "MBbDRKal9j5pAqUwM4y/3wce17JzRjYpKsUoPEizfwzfCv8PusJizlgLeP0F3ZyHc4UajpI0CCoMj5dvw16+PGXj"
            + "qR8Bh4Y18qs7sazWmEdZIg1KpgU+jb0XaWZvMhvEx2j8bTFSmKso4t3XEIn0c5ld+hvpfiPo6F5hKRRmVg//R+1k"
            + "2uD2IoJUSq3byJ+HBBN+Ne2Z8YoB9ch+/8mncQx6KB/SoGK5jGoDhGco76xgg2a+Y4rCGjwi075/NfU4LzPQSQko"
            + "kXhA7y+URAii4sSgWHn3gOs9pQaoZpmrX6INgbW5AgMBAAECggEAHUGH41UncqU/QYVeYuivaI54X7lWD5CnVIa9"
            + "7fSN0t0SzXqT4dsOkXH9a90a0YP9nCWL2EnBcWyQpTvyZxTsQzA+FSksdLshRlgEJHiJIF+K5hh04qD0AxnsIKjm"
            + "QWVSQG6/WTVwN/jHONkO/z0n97yYIkplmf1lhBBNi92PEFjJk+WGypRbmTwnRdeH62V7Az9p351ZVyy/4q/a0zu6"
            + "9hMDoVXfEce0/Ui+xWfnxKnhEhkbFS4ZnMIHcBZj9t38mtYp2uQxZKyE3JEXB1YFU95XPN1wsAUXIfl0+a/jrLeC"
            + "NHONF/YYPwZTGeJC8yacLaxTJ7c1jWozBvsGs2N6AQKBgQDDlT0YsXdoNK8uv92tiJkjtlnbJQTV2ufVsuPXPYUv"
            + "5MWohirpovaFBg75NFl6tPfLpfmlfW7y7BJE8lUmURUQ45s0qM3dX6yfRjXnwEhsQ8BPNqo+2emsVu4H/73LPziw"
            + "yzvAxbh5FiNOZcKJC6+SZFJ56WcrPH61JOKcS+4HAwKBgQDmqi3EiNn/GkrBjvd60s3+xVftrqLyNMs+VnbMQrxh"
            + "+bsEAXAOuXOfrqAke+vK7/r8Zo1q9UB2cqdlaRzu4kCHkrhFAVrfQUG4nPBFjpsOk2X7qFDMx6YjTwsmvxrh3rrp"
            + "Zpx085v6g26bXP/uRuHEdl6chzKglVLMx6nghdrlkwKBgEorTTkRC7w7xndPEWzekVyGqXq+hh/nXOWgamDUlq57"
            + "7i0jfCCPyTbW/lSo8onjGNlkvtBwSePbfG4jDAF03C1EczY8EZ2yy463HHgfZheQddxUWaluD/xoFup3pGzwM7pv"
            + "x+Ap2vQoXgk789Lu2I0GeHR8+7/cuBxPuZQWA1UrAoGABohLQ4WcptzXwSOLXq8Zpl1wYArSEonsN5e7RY2eSCgK"
            + "Y9KmmcQmwh7v6hiYVOb29K7y0lSfvrsAgp63cwx1R2GgVlPzft8aPWA0bcPcIE2MVdQudZ4x1k4mwrIm0L6+DF4b"
            + "kDRV9oJCX6QCm3zmZ+nyQ/yQMnwIHESLSxB/YoECgYEApGPt2W/QNERD0GN/aqJJ3cWuBH5H9KqcZF5U/kgEHmRf"
            + "yEBb+8EGNyJms8nMcBdWXFtJFz5QmsB6Xora5xYijDbhrcoL3W1sTP1U9WOs09f8KK2yYEMbnqsqL253opmbdGqx"
            + "ZUzJH4Qt1hFtr0tTOLSwUrupXyt2clCiK0l3HQY=";
}
