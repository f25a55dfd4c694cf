/*
 * Holds boolean switches for hiding the settings screen, showing only the certificate list, and
 * disabling new-certificate creation, pull-to-refresh and double-click exit. All switches start
 * false, and one shared instance keeps whatever values the setters last wrote.
 */
package com.ralvalor.safeclient.certcreation;

/**
 * desc   :功能或界面需要的配置类
 */

public class FeatureConfig {

    /**
     * 是否隐藏设置界面
     */
    private boolean hideSetting = false;

    /**
     * 只显示证书列表
     */
    private boolean onlyShowCertList = false;

    /**
     * 禁止制作新证书
     */
    private boolean disableMakeNewCert = false;
    /**
     * 禁止下拉刷新
     */
    private boolean disablePullToRefresh = false;

    /**
     * 禁止双击退出
     */
    private boolean disableDoubleClickToExit = false;


    /**
     * Null until getInstance first runs.
     */
    private static FeatureConfig config = null;

    private FeatureConfig() {
    }

    /**
     * Creates the instance on the first call with a plain null check and no locking, then returns
     * that same object on every later call.
     */
    public static FeatureConfig getInstance() {
        if (config == null) {
            config = new FeatureConfig();
        }
        return config;
    }

    public boolean isHideSetting() {
        return hideSetting;
    }

    public void setHideSetting(boolean hideSetting) {
        this.hideSetting = hideSetting;
    }

    public boolean isOnlyShowCertList() {
        return onlyShowCertList;
    }

    public void setOnlyShowCertList(boolean onlyShowCertList) {
        this.onlyShowCertList = onlyShowCertList;
    }

    public boolean isDisableMakeNewCert() {
        return disableMakeNewCert;
    }

    public void setDisableMakeNewCert(boolean disableMakeNewCert) {
        this.disableMakeNewCert = disableMakeNewCert;
    }

    public boolean isDisablePullToRefresh() {
        return disablePullToRefresh;
    }

    public void setDisablePullToRefresh(boolean disablePullToRefresh) {
        this.disablePullToRefresh = disablePullToRefresh;
    }

    public boolean isDisableDoubleClickToExit() {
        return disableDoubleClickToExit;
    }

    public void setDisableDoubleClickToExit(boolean disableDoubleClickToExit) {
        this.disableDoubleClickToExit = disableDoubleClickToExit;
    }
}
