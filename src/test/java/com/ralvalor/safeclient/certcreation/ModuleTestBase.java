package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralvalor.certserver.CertServer;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.device.PKCS10Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test base: the server stand-in for each class; waits for work that comes back on the main looper, reads screens. */
public abstract class ModuleTestBase {
    /**
     * JUnit runs these static hooks once per subclass, so one server serves every test method of a
     * class.
     */
    @BeforeClass
    public static void server() throws Exception {
        CertServer.start(CertServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stop() {
        CertServer.stop();
    }

    /** Lets the main looper (and the fake clock) run until done holds; device and server work run on other threads. */
    public static void await(BooleanSupplier done) {
        // The loop runs up to 1500 rounds of 20 ms looper time plus 10 ms real sleep, which is
        // about 30 s of fake clock and at least 15 s of wall time before the timeout.
        for (int i = 0; i < 1500; i++) {
            // Idling first runs the callbacks and timers due within 20 ms, so the condition is
            // checked only after results could be delivered; a condition that already holds still
            // costs one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Idling the looper does not advance the background threads, so this real sleep
                // gives them time to finish.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Grants the three permissions of the list and gives the phone an IMSI. */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Telephony reads of the subscriber ID return this value from now on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
    }

    /** Every shown text under the view, joined by '|'. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /**
     * The walk is depth-first in child order. A view that is INVISIBLE or GONE ends the walk for
     * its whole subtree, and buttons count because they are TextViews. Visible "A" and "B" give
     * "A|B|", and no visible text gives "".
     */
    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The chip gets a key pair, the server stand-in issues its certificate, the chip imports it; returns it. */
    public static String importCert(String dn) throws Exception {
        String p10 = PKCS10Utils.getInstance().getP10RequestBC(CryptoDevType.DEV_TYPE_Chip, dn, true);
        HttpURLConnection apply = (HttpURLConnection) new URL("http://127.0.0.1:18080/cert/apply").openConnection();
        // Writing a body turns HttpURLConnection's default GET into a POST.
        apply.setDoOutput(true);
        // The JSON is built by concatenation, so the p10 text goes into the string as it stands.
        apply.getOutputStream().write(("{\"p10\":\"" + p10 + "\"}").getBytes("UTF-8"));
        // The reply must be a JSON object with a string field cert; any other shape throws here.
        String cert = JsonParser.parseReader(new InputStreamReader(apply.getInputStream(), "UTF-8"))
                .getAsJsonObject().get("cert").getAsString();
        // The chip must return 0 for the import, otherwise the test fails before the certificate
        // is returned.
        assertEquals(0, DeviceWrapper.getInstance().importCert(CryptoDevType.DEV_TYPE_Chip, cert));
        return cert;
    }

    /** A server on a free port answering each path once from answers ("400 {json}"); AppConfig's port points at it. */
    public static HttpServer respond(Map<String, String> answers) throws IOException {
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // remove makes each answer single-use, so a repeat request or an unlisted path gets
            // 404 with body {}. The map must be mutable, and the server's own thread changes it.
            String answer = answers.remove(ex.getRequestURI().getPath());
            // The first three characters are the status and the body starts at the fifth, so "400
            // {\"code\":1}" gives status 400 and body {"code":1}.
            byte[] out = (answer == null ? "404 {}" : answer).substring(4).getBytes(StandardCharsets.UTF_8);
            // The length counts UTF-8 bytes, not characters, so non-ASCII bodies are sent whole.
            ex.sendResponseHeaders(answer == null ? 404 : Integer.parseInt(answer.substring(0, 3)), out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // From here on, the app's requests go to this server, and the caller must stop it.
        AppConfig.getInstance().setServerPort(String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
