/*
 * Holds process-wide settings for certificate creation in a single shared instance: the container
 * id, PIN and BKS code, role, server and NFC server addresses, vendor choices, CA algorithm and
 * certificate count. ApplicationInit.initConfig fills it at startup, first with fixed defaults and
 * then, when the asset database exists, with values read from its server settings row. Other code
 * reads the values through getInstance. A setter call changes what every later reader sees,
 * because all callers share the same object.
 */
package com.ralvalor.safeclient.certcreation;

import android.content.Context;

/**
 * 用于保存App的一些配置
 */

public class AppConfig {
    /**
     * 上下文
     */
    private Context context;

    /**
     * BKS 容器的Id
     */
    private int containerID;

    /**
     * Pin码
     */
    private String pin;

    /**
     * BKS 校验码
     */
    private String bksVerifyCode;

    /**
     * Role
     */
    private int role;

    /**
     * 服务器相关配置
     */
    private String serverIP;
    /**
     * Kept as a string, like serverIP, as read from the database row's port column; initConfig
     * leaves both null when the asset database is absent.
     */
    private String serverPort;

    /**
     * 算法类型：1.0 RSA ,2.0 SM2
     */
    private String caAlg;

    /**
     * RSA 1.0
     */
    public static final String CA_ALG_RSA = "1.0";
    /**
     * SM2 2.0
     */
    public static final String CA_ALG_SM2 = "2.0";

    public static final String OID_SM2 = "1.2.156.10197.1.301";

    public static final String OID_CURVE = "1.2.840.10045.2.1";

    public static final String OID_RSA = "1.2.840.113549.1.1.1";

	public static final int RSA_KEY_LEN_1024 = 1024;
	public static final int RSA_KEY_LEN_2048 = 2048;

    /**
     * 版本：对应config表的project字段
     */
    private int project;

    /**
     * 活检供应商
     */
    private int liveCompany;

    /**
     * NFC供应商
     */
    private int nfcCompany;

    /**
     * OCR供应商
     */
    private int ocrCompany;


    /**
     * 短信验证
     */
    private boolean smsCode;

    /**
     * NFC服务器的ip 端口
     */
    private String nfcServerIp;
    private String nfcServerPort;
    /**
     * 是否支持带证书有效期和证书流水号的证书更新
     */
    private int isSupportCertContentUpdate;

    public static final int SINGLE = 1;
    /**
     * 证书张数
     */
    private int certNum;

    /**
     * Expected to hold SIGN_CERT or EXCHANGE_CERT; the setter does not check the value, and
     * initConfig sets SIGN_CERT.
     */
    private int certType;
    public static final int SIGN_CERT = 0;
    public static final int EXCHANGE_CERT = 1;


    public int getCertType() {
        return certType;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    /**
     * Private, so the only instance is the one built by AppConfigHolder.
     */
    private AppConfig() {
    }

    public static final int DOUBLE_CERT = 2;

    /**
     * The holder class is initialized, and the instance created, on the first call; every later
     * call returns that same object.
     */
    public static AppConfig getInstance() {
        return AppConfigHolder.instance;
    }

    /**
     * After startup this is the Application object passed to ApplicationInit.start, so it lives as
     * long as the process; initConfig reads it back here to copy the database.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getContainerID() {
        return containerID;
    }

    public void setContainerID(int containerID) {
        this.containerID = containerID;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * Holds CA_ALG_RSA or CA_ALG_SM2 once initConfig has read the database: cert_alg 0 gives "1.0"
     * and any other value gives "2.0". It is null if no asset database was found.
     */
    public String getCaAlg() {
        return caAlg;
    }

    public void setCaAlg(String caAlg) {
        this.caAlg = caAlg;
    }

    public String getBksVerifyCode() {
        return bksVerifyCode;
    }

    public void setBksVerifyCode(String bksVerifyCode) {
        this.bksVerifyCode = bksVerifyCode;
    }

    public int getLiveCompany() {
        return liveCompany;
    }

    public void setLiveCompany(int liveCompany) {
        this.liveCompany = liveCompany;
    }

    public int getNfcCompany() {
        return nfcCompany;
    }

    public void setNfcCompany(int nfcCompany) {
        this.nfcCompany = nfcCompany;
    }

    public int getOcrCompany() {
        return ocrCompany;
    }

    public void setOcrCompany(int ocrCompany) {
        this.ocrCompany = ocrCompany;
    }

    public String getNfcServerIp() {
        return nfcServerIp;
    }

    public void setNfcServerIp(String nfcServerIp) {
        this.nfcServerIp = nfcServerIp;
    }

    public String getNfcServerPort() {
        return nfcServerPort;
    }

    public void setNfcServerPort(String nfcServerPort) {
        this.nfcServerPort = nfcServerPort;
    }

    public int getIsSupportCertContentUpdate() {
        return isSupportCertContentUpdate;
    }

    public void setIsSupportCertContentUpdate(int isSupportCertContentUpdate) {
        this.isSupportCertContentUpdate = isSupportCertContentUpdate;
    }

    public int getCertNum() {
        return certNum;
    }

    /**
     * initConfig copies this from the database row; with no asset database it stays 0.
     */
    public void setCertNum(int certNum) {
        this.certNum = certNum;
    }

    /**
     * Initialization-on-demand holder: the JVM runs this class's static initializer once, on first
     * access from getInstance, so creating the instance needs no explicit locking.
     */
    private static class AppConfigHolder {
        static AppConfig instance = new AppConfig();
    }

    /**
     * Filled from the database row's cityName column in initConfig.
     */
    public int getProject() {
        return project;
    }

    public void setProject(int project) {
        this.project = project;
    }

    /**
     * Backed by smsCode, which starts false; initConfig does not set it, so it stays false until
     * setSmsCode(true) is called.
     */
    public boolean enableSMS() {
        return smsCode;
    }

    public void setSmsCode(boolean smsCode) {
        this.smsCode = smsCode;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of the fields by string concatenation; reference fields that are
        // null print as "null".
        return "AppConfig{" +
                "context=" + context +
                ", containerID=" + containerID +
                ", pin='" + pin + '\'' +
                ", bksVerifyCode='" + bksVerifyCode + '\'' +
                ", role=" + role +
                ", serverIP='" + serverIP + '\'' +
                ", serverPort='" + serverPort + '\'' +
                ", caAlg='" + caAlg + '\'' +
                ", project=" + project +
                ", liveCompany=" + liveCompany +
                ", nfcCompany=" + nfcCompany +
                ", ocrCompany=" + ocrCompany +
                ", smsCode=" + smsCode +
                ", nfcServerIp='" + nfcServerIp + '\'' +
                ", nfcServerPort='" + nfcServerPort + '\'' +
                ", isSupportCertContentUpdate=" + isSupportCertContentUpdate +
                ", certNum=" + certNum +
                '}';
    }
}
