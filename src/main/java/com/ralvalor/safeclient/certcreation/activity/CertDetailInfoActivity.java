/*
 * Shows one certificate's serial, owner and validity period, plus an in-use line when the inUse
 * extra is true, read from the chipBean route extra.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.bean.CertDetailInfo;
import com.ralvalor.safeclient.certcreation.bean.ChipBean;

@Route(path = ActivityPath.ACTIVITY_CERT_DETAIL_INFO, name = ActivityPath.NAME_CERT_DETAIL_INFO)
public class CertDetailInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // The title is the route's name constant, not a resource, since getTitleRes stays at -1
        // here.
        setTitle(ActivityPath.NAME_CERT_DETAIL_INFO);
        // 路由参数：chipBean（证书信息）、inUse（是否在用）
        ChipBean chipBean = (ChipBean) getIntent().getSerializableExtra("chipBean");
        // A missing chipBean extra or a bean without a certificate both give null here, and the
        // screen then keeps only its title and the layout's own text.
        CertDetailInfo info = chipBean == null ? null : chipBean.getCertBean();
        if (info == null) return;
        ((TextView) findViewById(R.id.route_text)).setText(getString(R.string.cert_sn) + "  " + info.sn
                + "\n" + getString(R.string.cert_owner) + "  " + info.subjectCn
                + "\n" + getString(R.string.cert_period) + "  " + info.indate
                + (getIntent().getBooleanExtra("inUse", false) ? "\n" + getString(R.string.in_use) : ""));
    }
}
