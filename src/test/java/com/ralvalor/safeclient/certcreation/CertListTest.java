/*
 * Tests the certificate list screen: the permission dialog shown at startup, the toolbar, pull to
 * refresh, row taps and back handling, plus the FeatureConfig flags that turn them off. Every
 * activity built through start() is kept, so reset can pause, stop and destroy it before setting
 * the flags back to false and emptying the chip. confirmAndAnswer acts as both the user, tapping
 * the dialog's OK, and the system, delivering the permission result, and then waits for the list
 * to hold its single row.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aircert.dialog.BindIdentifyDialog;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.activity.AboutActivity;
import com.ralvalor.safeclient.certcreation.activity.CertDetailInfoActivity;
import com.ralvalor.safeclient.certcreation.activity.CertViewActivity;
import com.ralvalor.safeclient.certcreation.bean.ChipBean;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The certificate list, its permission dialog, toolbar, pull to refresh and double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class CertListTest extends ModuleTestBase {
    /**
     * The exact permissions and order the screen must request; they are compared as an array, so
     * order counts.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final List<ActivityController<CertViewActivity>> started = new ArrayList<>();

    @After
    public void reset() {
        // Each screen a test opened is taken down so none stays alive into the next test.
        for (ActivityController<CertViewActivity> c : started) c.pause().stop().destroy();
        FeatureConfig.getInstance().setHideSetting(false);
        FeatureConfig.getInstance().setDisablePullToRefresh(false);
        FeatureConfig.getInstance().setDisableDoubleClickToExit(false);
        FeatureConfig.getInstance().setOnlyShowCertList(false);
        DeviceWrapper.getInstance().clearContainer(CryptoDevType.DEV_TYPE_Chip);
    }

    private CertViewActivity start() {
        ActivityController<CertViewActivity> c = Robolectric.buildActivity(CertViewActivity.class).setup();
        started.add(c);
        return c.get();
    }

    private static void click(int textRes) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the newest dialog's view tree for the resource's visible text and clicks the
        // first match; with no match, get(0) throws.
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        decor.findViewsWithText(found, decor.getContext().getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Confirms the permission dialog and answers the request as the system would; returns the list. */
    private static RecyclerView confirmAndAnswer(CertViewActivity activity, int result) {
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindIdentifyDialog);
        click(R.string.ok);
        // Robolectric records the request instead of asking, so the test answers it itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Results line up with PERMS, so the middle entry is the storage permission; 0 means
        // granted and -1 denied.
        activity.onRequestPermissionsResult(request.requestCode, PERMS, new int[]{0, result, 0});
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ModuleTestBase.await(() -> list.getChildCount() == 1);
        return list;
    }

    /** The dialog's confirm requests the three permissions, the granted result shows the chip's row. */
    @Test
    public void permissionDialogThenTheChipRow() {
        CertViewActivity activity = start();
        // Before the dialog is confirmed the list is empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildCount());
        ModuleTestBase.grantAll();
        // The single row must show the chip label and the chip's card id.
        String row = ModuleTestBase.texts(confirmAndAnswer(activity, 0).getChildAt(0));
        assertTrue(row, row.contains(activity.getString(R.string.chip_cert)));
        assertTrue(row, row.contains(DeviceWrapper.getInstance().getCardID(CryptoDevType.DEV_TYPE_Chip)));
        assertEquals(View.GONE, activity.findViewById(R.id.no_chip).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe).getVisibility());
    }

    /** Cancel closes the screen; a denied startup answer still loads the list (type == -1). */
    @Test
    public void cancelClosesDeniedStillLoads() {
        CertViewActivity cancelled = start();
        // Cancel on the dialog closes the screen.
        click(R.string.cancel);
        assertTrue(cancelled.isFinishing());
        CertViewActivity denied = start();
        // With storage denied the list still loads; confirmAndAnswer itself waits for the row.
        confirmAndAnswer(denied, -1);
        assertFalse(denied.isFinishing());
    }

    /** Settings button opens the about screen unless hidden; pull to refresh off by flag, else stopped by QueryFinishEvent. */
    @Test
    public void toolbarAndPullToRefresh() throws Exception {
        ModuleTestBase.grantAll();
        CertViewActivity activity = start();
        activity.findViewById(R.id.title_right_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        assertTrue(swipe.isEnabled());
        // SwipeRefreshLayout exposes no getter for its listener, so the private field is read by
        // reflection to fire a refresh as a pull would.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Setting refreshing first means the false read afterwards shows the screen's refresh
        // handling stopped it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        assertFalse(swipe.isRefreshing());

        // Both flags are set before the next start, so the new screen picks them up when it is
        // built.
        FeatureConfig.getInstance().setHideSetting(true);
        FeatureConfig.getInstance().setDisablePullToRefresh(true);
        CertViewActivity flagged = start();
        assertEquals(View.GONE, flagged.findViewById(R.id.title_right_btn).getVisibility());
        assertFalse(flagged.findViewById(R.id.swipe).isEnabled());
    }

    /** A row with a certificate opens its detail screen with the cert's serial, unless only the list is shown. */
    @Test
    public void certRowOpensDetailUnlessOnlyList() throws Exception {
        String cert = ModuleTestBase.importCert("CN=List");
        ModuleTestBase.grantAll();
        CertViewActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waits until the row shows tv_sn, which appears only on a row that holds a certificate.
        ModuleTestBase.await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_sn) != null);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertDetailInfoActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives a ChipBean whose certificate serial matches the one
        // DeviceWrapper computes for the imported cert.
        assertEquals(DeviceWrapper.getInstance().getSn(CryptoDevType.DEV_TYPE_Chip, cert),
                ((ChipBean) next.getSerializableExtra("chipBean")).getCertBean().sn);

        // The flag takes effect on the existing screen, so the same row's next tap opens nothing.
        FeatureConfig.getInstance().setOnlyShowCertList(true);
        list.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Back twice within a second exits, 1.5 s apart does not; the flag exits at once. */
    @Test
    public void doubleBackToExit() {
        // lastClickTime is static, so it is reset here to keep an earlier test's press from
        // counting.
        CertViewActivity.lastClickTime = 0;
        ModuleTestBase.grantAll();
        CertViewActivity activity = start();
        activity.onBackPressed();
        CertViewActivity.lastClickTime -= 1500; // the screen reads the wall clock, not Robolectric's
        // Seen as 1.5 s after the first press, this one does not exit; it becomes the new first
        // press.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Immediately after, within a second, this press exits.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With the flag set, a single back press exits.
        FeatureConfig.getInstance().setDisableDoubleClickToExit(true);
        CertViewActivity once = start();
        once.onBackPressed();
        assertTrue(once.isFinishing());
    }
}
