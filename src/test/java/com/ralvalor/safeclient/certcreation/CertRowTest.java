/*
 * Tests how a chip row on the list screen turns the server's certificate-state answer into its
 * state text, colour and actions. A local responder serves canned answers from the answers map.
 * row(state) rebuilds the list screen for each answer, destroying the previous one, and waits
 * until the row has finished its check. tearDown destroys the last screen, empties the chip, stops
 * the responder and restores the port and live company on the shared AppConfig.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.activity.CertViewActivity;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.util.ShareperencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The row's handling of server state codes and error codes. */
@RunWith(RobolectricTestRunner.class)
public class CertRowTest extends ModuleTestBase {
    private static final CryptoDevType CHIP = CryptoDevType.DEV_TYPE_Chip;
    /**
     * Path-to-answer map for the responder, values like "200 {...}"; served entries leave the map,
     * so its contents show which requests were made.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private HttpServer responder;
    /**
     * The list screen most recently built by row(); kept so the next call or tearDown can destroy
     * it.
     */
    private ActivityController<CertViewActivity> shown;

    @Before
    public void setUp() throws Exception {
        ModuleTestBase.grantAll();
        responder = ModuleTestBase.respond(answers);
    }

    @After
    public void tearDown() {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        DeviceWrapper.getInstance().clearContainer(CHIP);
        responder.stop(0);
        AppConfig.getInstance().setServerPort("18080");
        AppConfig.getInstance().setLiveCompany(3);
    }

    /** A fresh list whose server answers /cert/state with state; returns the chip's row once it stops checking. */
    private View row(String state) {
        // Only one list screen is kept alive, so the previous one cannot also react to the new
        // answer.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        answers.put("/cert/state", state);
        shown = Robolectric.buildActivity(CertViewActivity.class).setup();
        RecyclerView list = shown.get().findViewById(R.id.recyclerview);
        // The row counts as settled once it exists and no longer has an iv_icon view.
        ModuleTestBase.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.iv_icon) == null);
        return list.getChildAt(0);
    }

    private void assertState(String state, int text, int colour) {
        // Builds a fresh row for this answer, then compares its state text and text colour.
        TextView line = row(state).findViewById(R.id.tv_cert_state);
        assertEquals(ctx.getString(text), line.getText().toString());
        assertEquals(ctx.getColor(colour), line.getCurrentTextColor());
    }

    /** Each colour group of the state codes, and "4" (server has no such cert) with a valid local cert. */
    @Test
    public void stateCodesWithAValidLocalCert() throws Exception {
        // A valid local certificate is present for all four state answers below.
        ModuleTestBase.importCert("CN=Row");

        assertState("200 {\"result\":\"3\"}", R.string.normal_state_item, R.color.cert_normal_success);
        assertState("200 {\"result\":\"0\"}", R.string.revoke_ing, R.color.cert_ing);
        assertState("200 {\"result\":\"5\"}", R.string.be_frozen, R.color.cert_fail_error);
        // "4" with a valid local cert is shown as the server lacking the cert, in the error
        // colour.
        assertState("200 {\"result\":\"4\"}", R.string.server_nocert, R.color.cert_fail_error);
    }

    /** No local cert: "4" goes on to the review query, error codes, and a cert from another CA skips the query. */
    @Test
    public void noLocalCertErrorCodesAndForeignCert() throws Exception {
        DeviceWrapper.getInstance().clearContainer(CHIP);
        AppConfig.getInstance().setLiveCompany(1);
        // A saved check result of 0 and a saved ID are set up for the review query that follows
        // "4" when the chip holds no cert.
        ShareperencesUtil.saveCheckResult(ctx, CHIP.getType(), 0);
        ShareperencesUtil.saveIDCardNo(ctx, CHIP.getType(), "110101199003071234");
        answers.put("/identity/query", "200 {\"result\":\"0\",\"message\":\"\"}");
        // The row offers its refresh button after the review query answers "0".
        assertEquals(View.VISIBLE, row("200 {\"result\":\"4\"}").findViewById(R.id.refresh).getVisibility());
        // Both the state and identity-query answers were served and removed, which shows the
        // review query ran.
        assertTrue(answers.isEmpty());

        assertTrue(ModuleTestBase.texts(row("400 {\"errCode\":\"1004\",\"message\":\"\"}")).contains(ctx.getString(R.string.no_cert)));
        // Error 1009 puts the short server-error text in fail_reason and turns the action into
        // retry.
        View error = row("400 {\"errCode\":\"1009\",\"message\":\"\"}");
        assertTrue(((TextView) error.findViewById(R.id.fail_reason)).getText().toString()
                .contains(ctx.getString(R.string.server_error_short)));
        assertEquals(ctx.getString(R.string.retry), ((TextView) error.findViewById(R.id.tv_apply)).getText().toString());

        // A self-signed certificate (issuer and subject both "CN=Other CA"), valid one day on
        // either side of now, so only its issuer differs from a real one.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X500Name other = new X500Name("CN=Other CA");
        long now = System.currentTimeMillis();
        byte[] foreign = new JcaX509v3CertificateBuilder(other, BigInteger.TEN, new Date(now - 86400000L),
                new Date(now + 86400000L), other, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        // The "#x" label completes the cert-then-label string format that writeCert splits.
        assertEquals(0, DeviceWrapper.getInstance().writeCert(CHIP, Base64.getEncoder().encodeToString(foreign) + "#x"));
        // A state answer of "3" still shows cert_not_in_system, in the error colour, for a cert
        // from another CA.
        assertState("200 {\"result\":\"3\"}", R.string.cert_not_in_system, R.color.cert_fail_error);
        // The state answer is still in the map, so the row never sent the state query for this
        // cert.
        assertTrue(answers.containsKey("/cert/state"));
    }
}
