/*
 * Robolectric tests of AboutActivity in its two modes, chosen by whether the certDataBase.db asset
 * can be opened. The first test runs the real activity and checks the about panel and the version
 * text. The second test uses NoAsset, so the form appears instead. It first submits an address
 * without a port and expects a toast and no finish. It then fills the form, deletes any old
 * export, submits again and opens the exported SQLite file to find exactly one matching settings
 * row.
 */
package com.ralvalor.safeclient.certcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvalor.safeclient.certcreation.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The about panel with the config asset, the settings form and its export without it. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /** The screen as it is when the app ships no certDataBase.db asset. */
    public static class NoAsset extends AboutActivity {
        @Override
        public AssetManager getAssets() {
            // System resources hold only framework assets, so the app's database asset is not
            // found through this manager.
            return Resources.getSystem().getAssets();
        }
    }

    /** With the asset: the about panel shows the version, the form is gone. */
    @Test
    public void aboutPanelWithTheAsset() {
        // setup() takes the activity through create, start and resume, so the layout exists before
        // the views are checked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.config).getVisibility());
        // The version 1.0 must follow the ver_about label directly, with no separator.
        assertEquals(about.getString(R.string.ver_about) + "1.0",
                ((TextView) about.findViewById(R.id.app_ver)).getText().toString());
    }

    /** Without it: an address without port shows its label and saves nothing; export saves a row of the fields and
     *  spinner positions (certNum = position + 1) and closes. */
    @Test
    public void formExportsTheSettingsWithoutTheAsset() {
        AboutActivity form = Robolectric.buildActivity(NoAsset.class).setup().get();
        assertEquals(View.GONE, form.findViewById(R.id.about).getVisibility());
        ((EditText) form.findViewById(R.id.server_ip)).setText("127.0.0.1");
        // The address has no port, so this click must fail validation.
        form.findViewById(R.id.export_setting).performClick();
        assertFalse(form.isFinishing());
        // The form uses the server_addr label as its message for a bad address.
        assertEquals(form.getString(R.string.server_addr), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.server_ip)).setText("127.0.0.1:18080");
        ((EditText) form.findViewById(R.id.nfcIP)).setText("");
        ((Spinner) form.findViewById(R.id.liveCompany)).setSelection(2);
        ((Spinner) form.findViewById(R.id.certAlg_spi)).setSelection(1);
        ((Spinner) form.findViewById(R.id.city_spi)).setSelection(3);
        ((Spinner) form.findViewById(R.id.certNum_choose)).setSelection(0);
        // Runs the queued main-looper work left by the spinner selections before exporting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        File exported = new File(Environment.getExternalStorageDirectory(), "certDataBase.db");
        // Removes an export left by an earlier run, so the query below can only match this run's
        // row.
        exported.delete();
        form.findViewById(R.id.export_setting).performClick();
        // A successful export closes the activity.
        assertTrue(form.isFinishing());
        // The expected row has ip and port split from the address, empty NFC fields, spinner
        // positions as text, and certNum 1 for position 0.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.query("ServerSettingConfig", null, "ip=? AND port=? AND nfcServerIP=? AND nfcServerPort=?"
                             + " AND liveCompany=? AND cert_alg=? AND cityName=? AND certNum=?",
                     new String[]{"127.0.0.1", "18080", "", "", "2", "1", "3", "1"}, null, null, null)) {
            // Exactly one row: the export writes the settings once.
            assertEquals(1, row.getCount());
        }
    }
}
