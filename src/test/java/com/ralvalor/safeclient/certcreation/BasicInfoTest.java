/*
 * Tests the basic-info screen: its local checks on name and ID, the identity application it sends
 * and how it routes the server's answer. The test registers itself on the Otto bus, so every
 * AuthResult the screen posts lands in results in order. setUp stores the chip as the current
 * device and its card id in shared preferences before building the activity, which the screen
 * reads. tearDown unregisters, stops the responder if one was started and resets port and project
 * on the shared AppConfig.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.aircert.BusProvider;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.activity.BasicInfoActivity;
import com.ralvalor.safeclient.certcreation.activity.ProfessionActivity;
import com.ralvalor.safeclient.certcreation.bean.result.AuthResult;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.util.ShareperencesUtil;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Basic info's checks, then the identity application and its error routing. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest extends ModuleTestBase {
    /**
     * The chip's int type code, the key ShareperencesUtil uses for per-device values.
     */
    private static final int CHIP = CryptoDevType.DEV_TYPE_Chip.getType();
    private static final String ID = "11010119900307123X";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<AuthResult> results = new ArrayList<>();
    private BasicInfoActivity activity;
    /**
     * Set only by the test that needs canned answers; tearDown stops it when present.
     */
    private HttpServer responder;

    @Before
    public void setUp() {
        ShareperencesUtil.saveCurrentDevType(ctx, CHIP);
        ShareperencesUtil.saveDevCardID(ctx, DeviceWrapper.getInstance().getCardID(CryptoDevType.DEV_TYPE_Chip));
        activity = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        // Registration lets onAuthResult receive the screen's posts; tearDown must unregister so
        // the bus does not deliver to this test instance later.
        BusProvider.register(this);
    }

    @After
    public void tearDown() {
        BusProvider.unRegister(this);
        if (responder != null) {
            responder.stop(0);
        }
        AppConfig.getInstance().setServerPort("18080");
        AppConfig.getInstance().setProject(1);
    }

    @Subscribe
    public void onAuthResult(AuthResult result) {
        results.add(result);
    }

    private void submit(String name, String id) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_id)).setText(id);
        // The next button runs the local checks first and sends the application only if they pass.
        activity.findViewById(R.id.next).performClick();
    }

    /** Empty name or bad ID sends nothing; valid input goes to review: AuthResult "0", screen closes, values saved. */
    @Test
    public void checksThenIdentityApplication() {
        // An empty name and then a 16-character ID are both rejected locally.
        submit("", ID);
        submit("Zhang San", "1101011990030712");
        // Nothing was saved by the two rejected submits, so the stored ID is still empty.
        assertEquals("", ShareperencesUtil.getIDCardNo(ctx, CHIP));
        ((RadioGroup) activity.findViewById(R.id.gender)).check(R.id.male);
        submit("Zhang San", ID);
        // The screen finishes after posting its result, so waiting for finish also waits for the
        // post.
        ModuleTestBase.await(() -> activity.isFinishing());
        assertEquals(1, results.size());
        assertTrue(results.get(0).getResult().isSuccess());
        assertEquals("0", results.get(0).getResult().getResult());
        assertEquals("Zhang San", ShareperencesUtil.getName(ctx));
        assertEquals(ID, ShareperencesUtil.getIDCardNo(ctx, CHIP));
        assertEquals(1, ShareperencesUtil.getSex(ctx, CHIP));
    }

    /** identity_not_police: project 0 opens the profession screen; another project posts a failed result and closes. */
    @Test
    public void identityNotPoliceByProject() throws Exception {
        Map<String, String> answers = new ConcurrentHashMap<>();
        responder = ModuleTestBase.respond(answers);
        // Status 400 with error code "x" and the identity_not_police message, the case this test
        // routes.
        String refusal = "400 {\"errCode\":\"x\",\"message\":\"identity_not_police\"}";
        AppConfig.getInstance().setProject(0);
        answers.put("/identity/apply", refusal);
        submit("Zhang San", ID);
        // Polls without removing the intent, so the following getNextStartedActivity still finds
        // it.
        ModuleTestBase.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ProfessionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Project 0 posts no result and keeps the screen open.
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());

        AppConfig.getInstance().setProject(2);
        // Put back before the second submit, since a served answer is removed from the map, as
        // CertRowTest's isEmpty check relies on.
        answers.put("/identity/apply", refusal);
        submit("Zhang San", ID);
        ModuleTestBase.await(() -> activity.isFinishing());
        assertFalse(results.get(0).getResult().isSuccess());
        assertEquals("x", results.get(0).getResult().getErrCode());
    }
}
