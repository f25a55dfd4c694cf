/*
 * Base for the module's screens. setContentView wraps each subclass layout in a shared frame with
 * back button, title and a hidden right button. onCreate makes a CertService and registers on the
 * bus, and onDestroy closes the loading dialog and unregisters, so the two stay paired. next()
 * runs valid(), saveValue() and route() in that order, and subclasses override those hooks rather
 * than next itself.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aircert.BusProvider;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.service.CertService;
import com.ralvalor.safeclient.certcreation.util.IntentUtil;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;

/**
 * 所有界面的基类：标题栏（返回、标题、右侧按钮）、加载框、总线注册，以及 next() 的 校验-保存-跳转 步骤。
 * 标题取 getTitleRes()，或由 setTitle(...) 显示（路由界面用 ActivityPath 的 NAME_ 文字）。
 */
public class BaseActivity extends Activity {
    protected Context context;
    protected CertService service;
    protected ImageView rightBtn;
    private TextView titleView;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        service = new CertService();
        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        BusProvider.unRegister(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout is not set directly: the frame is set first so the title views
        // exist before setTitle and before the subclass layout is inflated into base_content.
        super.setContentView(R.layout.activity_base);
        titleView = findViewById(R.id.title_text);
        rightBtn = findViewById(R.id.title_right_btn);
        View back = findViewById(R.id.title_back);
        // The back button only finishes this activity; it does not run next() or save anything.
        back.setVisibility(getToolbarType() == 1 ? View.GONE : View.VISIBLE);
        back.setOnClickListener(v -> finish());
        // A return of -1 means no resource title; routed screens instead call setTitle with text
        // after setContentView, which then reaches titleView.
        if (getTitleRes() != -1) setTitle(getTitleRes());
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.base_content), true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Guarded because setTitle can run before setContentView has found titleView; the
        // activity's own title is still set in that case.
        if (titleView != null) titleView.setText(title);
    }

    protected int getTitleRes() {
        return -1;
    }

    /** 1：证书列表，没有返回按钮 */
    protected int getToolbarType() {
        return 0;
    }

    protected boolean isOCRActivity() {
        return false;
    }

    protected void setToolbarRightBtn(int drawableRes, View.OnClickListener l) {
        rightBtn.setImageResource(drawableRes);
        rightBtn.setOnClickListener(l);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        // The dialog is made on first use and then reused, so repeated calls do not stack dialogs.
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading));
        }
        loading.show();
    }

    public void dismissLoading() {
        // Does nothing if no dialog was ever made or it is already hidden, which lets onDestroy
        // call it unconditionally.
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    public void showRequestError() {
        ModuleToast.show(this, R.string.request_error);
    }

    public void next() {
        // saveValue and route run only when valid() returns true; the base valid() always does.
        if (valid()) {
            saveValue();
            route();
        }
    }

    public boolean valid() {
        return true;
    }

    public void saveValue() {
    }

    /** 基类不跳转，子类在 super.route() 之后跳转 */
    public void route() {
    }

    public String nextActivity() {
        return null;
    }

    public CryptoDevType getCardType() {
        return IntentUtil.getCardType(getIntent());
    }

    public String getCardNum() {
        return getIntent().getStringExtra("cardNum");
    }
}
