/*
 * Routed screen for certificate update; it shows the shared route layout under its route name and
 * keeps the base class's empty valid, save and route hooks.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.safeclient.certcreation.R;

@Route(path = ActivityPath.ACTIVITY_UPDATE_CERT, name = ActivityPath.NAME_UPDATE_CERT)
public class UpdateCertActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        setTitle(ActivityPath.NAME_UPDATE_CERT);
    }
}
