/*
 * Drives the certificate application screens under Robolectric: the list screen's apply button,
 * the phone form it launches, and the chip container that receives the issued certificate. Each
 * test starts from an emptied chip container with all permissions granted. It ends by restoring
 * the shared AppConfig singleton (live company 3, project 1, PIN "111111") and clearing the
 * container again, since those singletons outlive a single test. submitFromRow keeps the list
 * activity in a field so row() and later assertions can read what the row shows once the
 * asynchronous work settles, polled through ModuleTestBase.await. Some tests point the client at a
 * local responder with canned answers and put the server port back afterwards.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.activity.CertViewActivity;
import com.ralvalor.safeclient.certcreation.activity.PhoneInputActivity;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ocr.activity.CameraReadyActivity;
import ocr.activity.LiveStartActivity;

/** Apply from the row to a normal certificate in the chip; the phone form's rules and failures. */
@RunWith(RobolectricTestRunner.class)
public class ApplyFlowTest extends ModuleTestBase {
    /**
     * Chip device type, used for the container calls, the card id and the form's intent extra.
     */
    private static final CryptoDevType CHIP = CryptoDevType.DEV_TYPE_Chip;
    /**
     * Broadcast action the tests look for to tell whether a successful write was announced.
     */
    private static final String WRITE_SUCCESS = "com.ralvalor.aircert.write.success";
    /**
     * Set only by submitFromRow, so row() and the list assertions are valid only after that helper
     * has run.
     */
    private CertViewActivity list;

    @Before
    public void emptyChip() {
        // Without emptying the container, a certificate left by an earlier test could make the row
        // show a normal state before any apply.
        DeviceWrapper.getInstance().clearContainer(CHIP);
        ModuleTestBase.grantAll();
    }

    @After
    public void restore() {
        // Puts back the values that tests in this class change on the shared configuration, so
        // later tests see the usual company, project and PIN.
        AppConfig.getInstance().setLiveCompany(3);
        AppConfig.getInstance().setProject(1);
        AppConfig.getInstance().setPin("111111");
        DeviceWrapper.getInstance().clearContainer(CHIP);
    }

    /** The user's way: the row's apply button, then the phone form it opens, filled and submitted. */
    private PhoneInputActivity submitFromRow(String phone) {
        // setup() takes the activity through create, start and resume; the apply button appears
        // only after the row loads asynchronously, hence the wait.
        list = Robolectric.buildActivity(CertViewActivity.class).setup().get();
        ModuleTestBase.await(() -> list.findViewById(R.id.apply_cert_btn) != null);
        list.findViewById(R.id.apply_cert_btn).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is used to build the form by hand, carrying the row's extras.
        Intent intent = shadowOf(list).getNextStartedActivity();
        PhoneInputActivity input = Robolectric.buildActivity(PhoneInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.et_phone)).setText(phone);
        input.findViewById(R.id.btn_submit).performClick();
        return input;
    }

    private String row() {
        // Flattens every text under the list into one string, which the tests search with
        // contains.
        return ModuleTestBase.texts(list.findViewById(R.id.recyclerview));
    }

    private boolean broadcastWent() {
        // Scans every broadcast the application has sent during the test; a single matching action
        // is enough, whatever its position.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> WRITE_SUCCESS.equals(i.getAction()));
    }

    private static PhoneInputActivity phoneInput() {
        // Builds the form directly, bypassing the list, with the two extras the row would pass:
        // the device type and the chip's card id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneInputActivity.class)
                .putExtra("cardType", CHIP).putExtra("cardNum", DeviceWrapper.getInstance().getCardID(CHIP));
        return Robolectric.buildActivity(PhoneInputActivity.class, intent).setup().get();
    }

    private static String next(PhoneInputActivity input) {
        // Gives the class name of the next recorded launch, or null if there is none; Robolectric
        // removes the intent it returns, so successive calls see successive launches.
        Intent started = shadowOf(input).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** End to end: phone, identity approved, PKCS#10 on the chip, cert imported, normal detail, broadcast. */
    @Test
    public void applyPutsANormalCertIntoTheChip() {
        PhoneInputActivity input = submitFromRow("13800138000");
        // tv_cert_state exists only once the row holds a certificate, so this wait covers the
        // whole chain from phone check to import.
        ModuleTestBase.await(() -> list.findViewById(R.id.tv_cert_state) != null);
        TextView state = list.findViewById(R.id.tv_cert_state);
        assertEquals(list.getString(R.string.normal_state_item), state.getText().toString());
        assertEquals(list.getColor(R.color.cert_normal_success), state.getCurrentTextColor());
        // The user line ends with a space followed by the submitted number.
        assertTrue(((TextView) list.findViewById(R.id.tv_user)).getText().toString().endsWith(" 13800138000"));
        assertTrue(input.isFinishing());
        // The certificate now in the chip names the phone as CN and chains to the root.
        assertTrue(DeviceWrapper.getInstance().readCertFromContainer(CHIP, 0, 0).subjectCn.contains("CN=13800138000"));
        assertTrue(DeviceWrapper.getInstance().verifyCertByRoot(CHIP, 0));
        assertTrue(broadcastWent());
    }

    /** Submit needs 6..12 characters (company 1), which routes to LiveStart; company 2 checks name, ID, phone in turn. */
    @Test
    public void phoneLengthRuleAndCompanyRouting() {
        // Company 1 applies the plain length rule and routes a valid submit to LiveStartActivity.
        AppConfig.getInstance().setLiveCompany(1);
        PhoneInputActivity input = phoneInput();
        EditText phone = input.findViewById(R.id.et_phone);
        View submit = input.findViewById(R.id.btn_submit);
        assertFalse(submit.isEnabled());
        // Lengths 5, 6, 13 and 12: the odd indexes (6 and 12) must enable submit, so i % 2 == 1 is
        // the expected state, and the loop leaves a valid 12-character number in the field.
        String[] lengths = {"12345", "123456", "1234567890123", "123456789012"};
        for (int i = 0; i < lengths.length; i++) {
            phone.setText(lengths[i]);
            assertEquals(lengths[i], i % 2 == 1, submit.isEnabled());
        }
        submit.performClick();
        assertEquals(LiveStartActivity.class.getName(), next(input));

        AppConfig.getInstance().setLiveCompany(2);
        input = phoneInput();
        // An 18-character ID; the 16-character ID in the second form is two characters short.
        String id = "11010119900307123X";
        // Each form corrects one more field than the one before: blank name, then short ID, then a
        // 10-digit phone, then a full 11-digit phone.
        String[][] forms = {{" ", "1", "1"}, {"Li Lei", "1101011990030712", "1"}, {"Li Lei", id, "1380013800"},
                {"Li Lei", id, "13800138000"}};
        // Expected toasts for the first three forms, one per field, in the order the screen checks
        // them.
        int[] toasts = {R.string.not_null_name, R.string.error_id_size, R.string.err_length};
        for (int i = 0; i < forms.length; i++) {
            ((EditText) input.findViewById(R.id.et_name)).setText(forms[i][0]);
            ((EditText) input.findViewById(R.id.et_id)).setText(forms[i][1]);
            ((EditText) input.findViewById(R.id.et_phone)).setText(forms[i][2]);
            input.findViewById(R.id.btn_submit).performClick();
            // Only the failing forms expect a toast and no launch; the fourth form reaches the
            // final assertion.
            if (i < toasts.length) {
                assertEquals(input.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
                assertNull(next(input));
            }
        }
        // The complete company-2 form goes on to CameraReadyActivity.
        assertEquals(CameraReadyActivity.class.getName(), next(input));
    }

    /** A number the server rejects: PhoneResult makes the row show the phone error with reapply; the form closes. */
    @Test
    public void rejectedPhoneShowsThePhoneErrorOnTheRow() {
        // Eight characters pass the length rule, so the rejection comes from the server's answer,
        // not from the form.
        PhoneInputActivity input = submitFromRow("12345678");
        ModuleTestBase.await(() -> row().contains(list.getString(R.string.phone_number_wrong)));
        assertTrue(row().contains(list.getString(R.string.reapply)));
        assertTrue(input.isFinishing());
    }

    /** An import the chip refuses (no room for the project label) is reported, signed; accepted, the row shows the write failure. */
    @Test
    public void failedImportIsReportedAndShown() {
        // A file with this id and 16 bytes of room is created on the chip beforehand; createFile
        // must return 0 or the later failure would prove nothing.
        XDJA_FILE label = new XDJA_FILE();
        label.id = new byte[]{0x00, (byte) 0x9f};
        label.room = 16;
        assertEquals(0, CryptoDevManager.getInstance().createInstance("", CHIP).createFile(label));
        // The flow runs as usual until the import, which the chip then refuses.
        submitFromRow("13900139000");
        ModuleTestBase.await(() -> row().contains(list.getString(R.string.write_authentiation_fail)));
        assertTrue(row().contains(list.getString(R.string.retry)));
        // A failed write must not send the success broadcast.
        assertFalse(broadcastWent());
    }

    /** The PIN check on opening the form: the right PIN shows nothing; a wrong one the PinDialog, kept until the right PIN. */
    @Test
    public void wrongPinAsksForThePin() {
        // With the default PIN the form opens without any dialog.
        phoneInput();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The configured PIN no longer matches the chip's, so opening the form brings up the PIN
        // dialog.
        AppConfig.getInstance().setPin("000000");
        PhoneInputActivity input = phoneInput();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view is the PIN field itself.
        EditText pin = (EditText) shadowOf(dialog).getView();
        pin.setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong entry keeps the dialog open and shows the pin_wrong toast.
        assertTrue(dialog.isShowing());
        assertEquals(input.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        // "111111" is the value restore() writes back, the PIN the chip accepts.
        pin.setText("111111");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Answers of no use: an SMS refusal without message gets the failure toast; a cert answer that is no JSON, the
     *  row's apply failure with its retry. */
    @Test
    public void unusableAnswersShowTheirFailure() throws Exception {
        // Path-to-answer map served by the responder; each value is a status, a space and a body.
        // It is concurrent because the responder reads it on its own threads.
        Map<String, String> answers = new ConcurrentHashMap<>();
        HttpServer server = ModuleTestBase.respond(answers);
        try {
            // Project 0 shows the SMS code button used below.
            AppConfig.getInstance().setProject(0);
            answers.put("/phone/verify", "200 {\"result\":\"0\"}");
            // The SMS request is refused with an error code and no message, which the screen
            // reports with its generic send-failure toast.
            answers.put("/sms/request", "400 {\"errCode\":\"1009\"}");
            PhoneInputActivity input = phoneInput();
            ((EditText) input.findViewById(R.id.et_phone)).setText("13700137000");
            input.findViewById(R.id.request_sms_code).performClick();
            ModuleTestBase.await(() -> input.getString(R.string.verify_code_send_fail).equals(ShadowToast.getTextOfLatestToast()));

            // Back to project 1 for the row's apply flow.
            AppConfig.getInstance().setProject(1);
            // Error 1004 on the state query makes the row offer apply, as CertRowTest shows.
            answers.put("/cert/state", "400 {\"errCode\":\"1004\"}");
            answers.put("/phone/verify", "200 {\"result\":\"0\"}");
            answers.put("/identity/apply", "200 {\"result\":\"1\",\"message\":\"CN=13800138000\"}");
            // A 200 status whose body is not JSON, so the certificate answer cannot be parsed.
            answers.put("/cert/apply", "200 <html>");
            submitFromRow("13800138000");
            ModuleTestBase.await(() -> row().contains(list.getString(R.string.register_fail_reapply)));
            assertTrue(row().contains(list.getString(R.string.retry)));
        } finally {
            // Stops the responder and points the client back at the default port even when an
            // assertion fails, so later tests reach the usual server.
            server.stop(0);
            AppConfig.getInstance().setServerPort("18080");
        }
    }

    /** Project 0: its hint; a verified phone gets an SMS code and the 60 s countdown; a second request too soon is refused. */
    @Test
    public void smsCodeForProjectZero() {
        // Project 0 changes the phone hint and enables the SMS code request.
        AppConfig.getInstance().setProject(0);
        PhoneInputActivity input = phoneInput();
        EditText phone = input.findViewById(R.id.et_phone);
        assertEquals(input.getString(R.string.valid_phone_hint_guangdong), phone.getHint().toString());
        phone.setText("13700137000");
        TextView button = input.findViewById(R.id.request_sms_code);
        button.performClick();
        // Waits until the button text has become the countdown label; while it runs the button is
        // not clickable.
        ModuleTestBase.await(() -> button.getText().toString().endsWith("秒"));
        assertFalse(button.isClickable());
        assertEquals(input.getString(R.string.verify_code_send_success), ShadowToast.getTextOfLatestToast());
        // A second request during the countdown gets the too-frequent toast.
        button.performClick();
        ModuleTestBase.await(() -> input.getString(R.string.verify_code_freq).equals(ShadowToast.getTextOfLatestToast()));
    }
}
