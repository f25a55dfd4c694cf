/*
 * Routed screen for the reason step; it shows the shared route layout under its route name and
 * overrides none of the next() hooks.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.safeclient.certcreation.R;

@Route(path = ActivityPath.ACTIVITY_REASON, name = ActivityPath.NAME_REASON)
public class ReasonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        setTitle(ActivityPath.NAME_REASON);
    }
}
