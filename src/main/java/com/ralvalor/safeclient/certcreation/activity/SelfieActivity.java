/*
 * Routed screen for the selfie step; it shows only the shared route layout titled with its route
 * name, and no capture or onward step.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.safeclient.certcreation.R;

@Route(path = ActivityPath.ACTIVITY_SELFIE, name = ActivityPath.NAME_SELFIE)
public class SelfieActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        setTitle(ActivityPath.NAME_SELFIE);
    }
}
