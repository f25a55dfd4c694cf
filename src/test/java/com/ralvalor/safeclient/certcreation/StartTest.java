/*
 * Checks what application start leaves behind: the AppConfig values, an OkHttp client, the ARouter
 * table and the face model files. It then builds the list screen with an empty chip and saves what
 * that screen draws. The model files arrive off the main thread, so the test waits for the module
 * path before looking for them.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.cloudwalk.CloudwalkSDK;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.activity.AboutActivity;
import com.ralvalor.safeclient.certcreation.activity.CertViewActivity;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.service.HttpClientHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start; also the README's start command (a PNG of the launcher under target/). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends ModuleTestBase {

    /**
     * The qualifiers give 360×640 dp at xhdpi (2 px per dp), so the window and the PNG are
     * 720×1280 pixels; NATIVE graphics makes draw produce real pixels.
     */
    @Test
    public void startReadsConfigRegistersRoutesAndShowsTheList() throws Exception {
        AppConfig config = AppConfig.getInstance();
        assertEquals("127.0.0.1", config.getServerIP());
        assertEquals("18080", config.getServerPort());
        assertEquals(3, config.getLiveCompany());
        assertEquals(AppConfig.CA_ALG_RSA, config.getCaAlg());
        assertEquals(1, config.getCertNum());
        assertNotNull(HttpClientHelper.getOkHttpClient());
        Postcard postcard = ARouter.getInstance().build("/cert/setting");
        // completion looks the destination up in the route table without starting anything.
        LogisticsCenter.completion(postcard);
        assertEquals(AboutActivity.class, postcard.getDestination());
        File modules = new File(RuntimeEnvironment.getApplication().getFilesDir(), "modules");
        // The wait ends only when CloudwalkSDK's path equals the files/modules folder, and only
        // then is the unpacked model file checked.
        ModuleTestBase.await(() -> modules.getAbsolutePath().equals(CloudwalkSDK.getInstance().getModulePath()));
        assertTrue(new File(modules, "liveness171120.bin").exists());

        ModuleTestBase.grantAll();
        // With the chip container emptied, the list is awaited until it shows the apply_cert text.
        DeviceWrapper.getInstance().clearContainer(CryptoDevType.DEV_TYPE_Chip);
        CertViewActivity activity = Robolectric.buildActivity(CertViewActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ModuleTestBase.await(() -> ModuleTestBase.texts(decor).contains(activity.getString(R.string.apply_cert)));
        assertTrue(ModuleTestBase.texts(decor).contains(activity.getString(R.string.chip_cert)));

        // The bitmap takes the laid-out size of the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
