/*
 * Sets up routing and the module when the process starts: one route group is added through
 * LogisticsCenter, ApplicationInit.start runs, and then the cert route group is added through
 * ARouter.
 */
package com.ralvalor.safeclient.certcreation;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$cert;

/**
 * 模块的启动：注册手机上dex扫描会找到的路由组，再初始化组件
 */
public class CertApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (Exception e) {
            // A failed registration stops start-up here, so the app never runs on with that route
            // group missing.
            throw new IllegalStateException(e);
        }
        ApplicationInit.start(this);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$cert());
    }
}
