/*
 * The start screen for liveness detection shows the shared route layout; it has no route
 * annotation and takes its title from getTitleRes.
 */
package ocr.activity;

import android.os.Bundle;

import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.activity.BaseActivity;

/** 活体检测的起始界面（不在路由组里，由输入手机号界面直接启动） */
public class LiveStartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
    }

    @Override
    protected int getTitleRes() {
        return R.string.live_start;
    }
}
