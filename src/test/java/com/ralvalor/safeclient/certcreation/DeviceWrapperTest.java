/*
 * Exercises DeviceWrapper directly against the chip device and the certificate server's
 * /cert/apply endpoint on its default port. Certificates come from building a PKCS#10 on the chip,
 * or in Bouncy Castle for the SM2 exchange key, posting it as JSON and taking the "cert" field: a
 * Base64 certificate, then "#" and a label. Tests import or write these strings, read them back
 * and compare serials, and check signatures with Bouncy Castle signers against each certificate's
 * public key. The instance fields snapshot CA algorithm, certificate count, certificate type and
 * PIN from the shared AppConfig, and restore puts them back after every test because several tests
 * change them.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalor.certserver.CertServer;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.bean.CertDetailInfo;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.device.PKCS10Utils;
import com.ralvalor.safeclient.certcreation.service.HttpClientHelper;
import com.ralvalor.safeclient.certcreation.util.FidUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** DeviceWrapper's calls on the chip stand-in, with certificates the server stand-in issues. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWrapperTest extends ModuleTestBase {
    private static final CryptoDevType CHIP = CryptoDevType.DEV_TYPE_Chip;
    /**
     * The bytes signData signs and verifies checks; both sides must use these same bytes.
     */
    private static final byte[] DATA = "{\"sn\":\"1\"}".getBytes();
    private final DeviceWrapper dw = DeviceWrapper.getInstance();
    private final AppConfig config = AppConfig.getInstance();
    /**
     * Values captured before any test changes them, for restore to write back.
     */
    private final String caAlg = config.getCaAlg(), pin = config.getPin();
    private final int certNum = config.getCertNum(), certType = config.getCertType();

    @After
    public void restore() {
        config.setCaAlg(caAlg);
        config.setCertNum(certNum);
        config.setCertType(certType);
        config.setPin(pin);
    }

    /** The CA's answer ("<b64 cert>#label") to a PKCS#10, posted as CertService posts it. */
    private static String issue(String p10) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("p10", p10);
        // The P10 goes in a JSON body with a single p10 field.
        Request request = new Request.Builder().url("http://127.0.0.1:" + CertServer.DEFAULT_PORT + "/cert/apply")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        String answer = HttpClientHelper.getOkHttpClient().newCall(request).execute().body().string();
        // The reply is JSON whose cert field holds the issued certificate with its label.
        return JsonParser.parseString(answer).getAsJsonObject().get("cert").getAsString();
    }

    /** Empties the chip, makes a new key pair on it and has the CA issue a cert for it. */
    private String chipCert(String cn) throws Exception {
        // Emptied first so the key pair behind the new P10 is the one left in the container for
        // the import.
        dw.clearContainer(CHIP);
        return issue(PKCS10Utils.getInstance().getP10RequestBC(CHIP, "CN=" + cn + ",O=T3,C=CN", true));
    }

    private static byte[] der(String certStr) {
        // The part before the first "#" is the Base64 DER; labels or further certificates after it
        // are dropped.
        return Base64.decode(certStr.split("#")[0]);
    }

    private static String sn(String certStr) {
        // Hex serial without leading zeros, the form info.sn and getSn are compared against.
        return Certificate.getInstance(der(certStr)).getSerialNumber().getValue().toString(16);
    }

    private static boolean verifies(Signer signer, String certStr, String sign) throws Exception {
        // Puts the signer in verify mode with the certificate's public key; the caller must pick
        // the digest and encoding the chip signed with.
        signer.init(false, PublicKeyFactory.createKey(Certificate.getInstance(der(certStr)).getSubjectPublicKeyInfo()));
        signer.update(DATA, 0, DATA.length);
        return signer.verifySignature(Base64.decode(sign));
    }

    /** The device job with the shipped config (RSA, one sign cert): ids, PIN, import, read, serial, sign, root. */
    @Test
    public void rsaSingleCertOnTheChip() throws Exception {
        Map<Integer, CryptoDevInfo> devs = dw.getDevInfo();
        // Exactly one device, the chip, is reported.
        assertEquals(1, devs.size());
        assertEquals(devs.get(CHIP.getType()).getCardId(), dw.getCardID(CHIP));
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("861234567890123");
        assertEquals("861234567890123", dw.getIMEI());
        shadowOf(tm).setSubscriberId("460001234567890");
        // With READ_PHONE_STATE denied getIMSI gives null; once grantAll runs it returns the
        // subscriber id set on the shadow.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(dw.getIMSI());
        ModuleTestBase.grantAll();
        assertEquals("460001234567890", dw.getIMSI());
        // An empty PIN string gives 0 here, and "000000" a non-zero code.
        assertEquals(0, DeviceWrapper.verifyPin(CHIP, ""));
        assertNotEquals(0, DeviceWrapper.verifyPin(CHIP, "000000"));

        String cert = chipCert("Chip Holder");
        assertEquals(0, dw.importCert(CHIP, cert));
        CertDetailInfo info = dw.readCertFromContainer(CHIP, 0, 0);
        assertTrue(info.subjectCn, info.subjectCn.contains("CN=Chip Holder"));
        assertEquals(sn(cert), info.sn);
        // The 2048-byte buffer must be large enough for the DER; len[0] receives the byte count
        // actually read.
        byte[] buf = new byte[2048];
        int[] len = new int[1];
        dw.readCertBytes(CHIP, FidUtil.getCertFid(0)[0], buf, len);
        assertArrayEquals(der(cert), Arrays.copyOf(buf, len[0]));
        assertEquals(sn(cert), dw.getSn(CHIP, cert));
        // RSA with a SHA-256 digest is how signData signs under the default configuration.
        assertTrue(verifies(new RSADigestSigner(new SHA256Digest()), cert, dw.signData(CHIP, new String(DATA))));
        assertTrue(dw.verifyCertByRoot(CHIP, 0));
        assertEquals(sn(cert), dw.getX509Certificate(new ByteArrayInputStream(der(cert)), new BouncyCastleProvider())
                .getSerialNumber().toString(16));
        // After a successful clear there is no certificate to read.
        assertEquals(0, dw.clearContainer(CHIP));
        assertNull(dw.readCertFromContainer(CHIP, 0, 0));
    }

    /** SM2: a single sign cert signs as r||s; a double cert imports the exchange key pair it carries. */
    @Test
    public void sm2SingleAndDoubleCerts() throws Exception {
        // From here the CA issues SM2 certificates for the chip.
        config.setCaAlg(AppConfig.CA_ALG_SM2);
        String sign = chipCert("SM2 Sign");
        assertEquals(0, dw.importCert(CHIP, sign));
        String sig = dw.signData(CHIP, new String(DATA));
        // 64 bytes means r and s of 32 bytes each joined without DER wrapping, which is why
        // PlainDSAEncoding verifies it.
        assertEquals(64, Base64.decode(sig).length);
        assertTrue(verifies(new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest()), sign, sig));

        // The exchange key pair is made off the chip on curve sm2p256v1, so its private key can be
        // handed over inside the double-cert string.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        gen.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair exchange = gen.generateKeyPair();
        String enc = issue(Base64.toBase64String(new JcaPKCS10CertificationRequestBuilder(
                new X500Name("CN=SM2 Exchange"), exchange.getPublic()).build(new JcaContentSignerBuilder("SM3withSM2")
                .setProvider(new BouncyCastleProvider()).build(exchange.getPrivate())).getEncoded()));
        config.setCertNum(AppConfig.DOUBLE_CERT);
        // Four pieces: sign cert, exchange cert, Base64 PKCS#8 private key of the exchange pair,
        // then a label.
        assertEquals(0, dw.importCert(CHIP, sign.split("#")[0] + "#" + enc.split("#")[0] + "#"
                + Base64.toBase64String(exchange.getPrivate().getEncoded()) + "#lbl"));
        assertEquals(sn(sign), dw.readCertFromContainer(CHIP, 0, 0).sn);
        assertEquals(sn(enc), dw.readCertFromContainer(CHIP, 0, 1).sn);
        // With the exchange type set, signData signs with the exchange key, so the signature
        // verifies against the exchange cert.
        config.setCertType(AppConfig.EXCHANGE_CERT);
        assertTrue(verifies(new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest()), enc,
                dw.signData(CHIP, new String(DATA))));
    }

    /** splitCertStr: 3 pieces put the second cert in the exchange fid; "AAA#" (1 piece) sets nothing; RSA has no
     *  double-cert bean, so its import gives -1. */
    @Test
    public void certStringPieceCounts() throws Exception {
        String p10 = PKCS10Utils.getInstance().getP10RequestBC(CHIP, "CN=Pieces", true);
        // One P10 issued twice gives two certificates for the same chip key pair.
        String first = issue(p10), second = issue(p10);
        dw.clearContainer(CHIP);
        // "first#second#label" has three pieces, so the second certificate lands at index 1.
        assertEquals(0, dw.writeCert(CHIP, first.split("#")[0] + "#" + second));
        assertEquals(sn(first), dw.readCertFromContainer(CHIP, 0, 0).sn);
        assertEquals(sn(second), dw.readCertFromContainer(CHIP, 0, 1).sn);
        // nothing set: writeCert reads the missing sign cert's length, importCert writes a null label
        assertThrows(NullPointerException.class, () -> dw.writeCert(CHIP, "AAA#"));
        assertThrows(NullPointerException.class, () -> dw.importCert(CHIP, "AAA#"));
        // The two failed calls leave the earlier sign cert in place.
        assertEquals(sn(first), dw.readCertFromContainer(CHIP, 0, 0).sn);
        config.setCertNum(AppConfig.DOUBLE_CERT);
        // Under the default RSA algorithm the double-cert setting makes importCert return -1.
        assertEquals(-1, dw.importCert(CHIP, first));
    }

    /** A wrong configured PIN: signing gives "errorCode…", import and clearing fail and leave the chip as it was. */
    @Test
    public void wrongPin() throws Exception {
        String cert = chipCert("Pin");
        config.setPin("000000");
        // signData reports failure as a string starting with errorCode rather than by throwing.
        assertTrue(dw.signData(CHIP, "x").startsWith("errorCode"));
        assertNotEquals(0, dw.importCert(CHIP, cert));
        // The chip stays empty because chipCert had cleared it and the import was refused.
        assertNull(dw.readCertFromContainer(CHIP, 0, 0));
        config.setPin(pin);
        assertEquals(0, dw.importCert(CHIP, cert));
        config.setPin("000000");
        assertNotEquals(0, dw.clearContainer(CHIP));
        // The refused clear leaves the certificate in the container.
        assertEquals(sn(cert), dw.readCertFromContainer(CHIP, 0, 0).sn);
    }

    /** verifyCertByRoot: false for a self-signed cert and for one naming the root as issuer but not signed by it. */
    @Test
    public void certNotIssuedByTheRoot() throws Exception {
        // The root's subject name, read from root.cer in the assets, used as a fake issuer below.
        X500Name root = X500Name.getInstance(dw.getX509Certificate(RuntimeEnvironment.getApplication().getAssets()
                .open("root.cer"), new BouncyCastleProvider()).getSubjectX500Principal().getEncoded());
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        // First a cert naming itself as issuer, then one naming the root as issuer; both are
        // signed by kp, never by the root.
        for (X500Name issuer : new X500Name[]{new X500Name("CN=Fake"), root}) {
            byte[] fake = new JcaX509v3CertificateBuilder(issuer, BigInteger.ONE, new Date(),
                    new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=Fake"), kp.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
            // writeCert accepts both, so the false result comes from verifyCertByRoot itself.
            assertEquals(0, dw.writeCert(CHIP, Base64.toBase64String(fake) + "#lbl"));
            assertFalse(dw.verifyCertByRoot(CHIP, 0));
        }
    }
}
