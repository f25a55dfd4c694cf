/*
 * Sends every route of the cert group through ARouter from the list screen and checks both ends.
 * The started intent must name the expected activity, and that activity, built from the same
 * intent, must show the expected title or hold the passed extras. Routes come one at a time from a
 * table, and only the two screens that read extras get them. Each screen is torn down before the
 * next. Navigation relies on the route table set up at application start.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.activity.*;
import com.ralvalor.safeclient.certcreation.bean.CertDetailInfo;
import com.ralvalor.safeclient.certcreation.bean.ChipBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ocr.activity.*;

/** Every path of the route group cert opens its screen with the route's title and params. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends ModuleTestBase {
    /**
     * Each row holds the path, the expected activity class and the expected title. A null title
     * marks the phone input row, which is checked through its cardType and cardNum fields instead.
     */
    private static final Object[][] ROUTES = {
            {ActivityPath.ACTIVITY_AUTH_FAIL, AuthenticationFailActivity.class, ActivityPath.NAME_AUTH_FAIL},
            {ActivityPath.ACTIVITY_BASIC_INFO, BasicInfoActivity.class, ActivityPath.NAME_BASIC_INFO},
            {ActivityPath.ACTIVITY_CAMERA_READY, CameraReadyActivity.class, ActivityPath.NAME_CAMERA_READY},
            {ActivityPath.ACTIVITY_CERT_DETAIL_INFO, CertDetailInfoActivity.class, ActivityPath.NAME_CERT_DETAIL_INFO},
            {ActivityPath.ACTIVITY_ID, IDResultActivity.class, ActivityPath.NAME_ID},
            {ActivityPath.ACTIVITY_NFC_YISHU, YishuIDCardActivity.class, ActivityPath.NAME_NFC_YISHU},
            {ActivityPath.ACTIVITY_OCR_YUNCONG, YuncongOCRIDCardActivity.class, ActivityPath.NAME_OCR_YUNCONG},
            {ActivityPath.ACTIVITY_PHONE_INFO, PhoneInputActivity.class, null},
            {ActivityPath.ACTIVITY_PROFESSION, ProfessionActivity.class, ActivityPath.NAME_PROFESSION},
            {ActivityPath.ACTIVITY_REASON, ReasonActivity.class, ActivityPath.NAME_REASON},
            {ActivityPath.ACTIVITY_SELFIE, SelfieActivity.class, ActivityPath.NAME_SELFIE},
            {ActivityPath.ACTIVITY_SETTING, AboutActivity.class, ActivityPath.NAME_SETTING},
            {ActivityPath.ACTIVITY_UPDATE_CERT, UpdateCertActivity.class, ActivityPath.NAME_UPDATE_CERT},
    };

    /** Each path starts its class, which opens with the route's title (phone_info: its injected params). */
    @Test
    public void everyPathOpensItsScreen() {
        ModuleTestBase.grantAll();
        // Every navigation starts from the list screen, and its shadow records each intent that is
        // started.
        ActivityController<CertViewActivity> list = Robolectric.buildActivity(CertViewActivity.class).setup();
        CertViewActivity from = list.get();
        // The chip with serial 1A2B goes only to the detail route; finding 1A2B on that screen
        // proves the extra arrived.
        CertDetailInfo info = new CertDetailInfo();
        info.sn = "1A2B";
        ChipBean chip = new ChipBean();
        chip.setCertDetailInfo(info);
        for (Object[] route : ROUTES) {
            Postcard card = ARouter.getInstance().build((String) route[0]);
            // Class objects are compared by identity to pick the rows that need extras; all other
            // routes navigate with none.
            if (route[1] == CertDetailInfoActivity.class) {
                card.withSerializable("chipBean", chip).withBoolean("inUse", true);
            } else if (route[1] == PhoneInputActivity.class) {
                card.withSerializable("cardType", CryptoDevType.DEV_TYPE_Chip).withString("cardNum", "C1");
            }
            // With an Activity as context, ARouter starts the screen through that activity, so the
            // intent lands in its shadow.
            card.navigation(from);
            // getNextStartedActivity removes what it returns, so each round sees only its own
            // navigation; a route that starts nothing gives null and fails on the next line.
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
            // Building the screen from the recorded intent carries the extras across, and setup
            // runs it through create, start and resume.
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) route[1], intent).setup();
            Activity screen = c.get();
            if (route[2] == null) {
                assertEquals(CryptoDevType.DEV_TYPE_Chip, ((PhoneInputActivity) screen).cardType);
                assertEquals("C1", ((PhoneInputActivity) screen).cardNum);
            } else {
                assertEquals(route[2], ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
            }
            if (route[1] == CertDetailInfoActivity.class) {
                // The check needs both the serial and the in_use string, because inUse was passed
                // as true.
                String shown = ModuleTestBase.texts(screen.findViewById(R.id.route_text));
                assertTrue(shown, shown.contains("1A2B") && shown.contains(screen.getString(R.string.in_use)));
            }
            // Each screen is closed before the next route, so at most one is alive beside the
            // list.
            c.pause().stop().destroy();
        }
        list.pause().stop().destroy();
    }
}
