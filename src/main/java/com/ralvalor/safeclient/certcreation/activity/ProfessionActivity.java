/*
 * Routed screen for the profession step; it shows only the shared route layout, titled with its
 * route name, with no input, validation or onward route.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.safeclient.certcreation.R;

@Route(path = ActivityPath.ACTIVITY_PROFESSION, name = ActivityPath.NAME_PROFESSION)
public class ProfessionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        setTitle(ActivityPath.NAME_PROFESSION);
    }
}
