/*
 * A routed placeholder screen for NFC ID card reading: it shows the shared route layout and uses
 * the route's display name as its title.
 */
package ocr.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.safeclient.certcreation.activity.ActivityPath;
import com.ralvalor.safeclient.certcreation.activity.BaseActivity;
import com.ralvalor.safeclient.certcreation.R;

/**
 * Registers the class with ARouter under this path, so it can be opened by path instead of by
 * class.
 */
@Route(path = ActivityPath.ACTIVITY_NFC_YISHU, name = ActivityPath.NAME_NFC_YISHU)
public class YishuIDCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // The title reuses the route name constant, so the title and the route name always match.
        setTitle(ActivityPath.NAME_NFC_YISHU);
    }
}
