/*
 * Holds pairs of constants for each screen: an ARouter route path used in @Route and in navigation
 * calls, and the display name given in @Route's name attribute.
 */
package com.ralvalor.safeclient.certcreation.activity;

public class ActivityPath {
    //设置
    public static final String ACTIVITY_SETTING = "/cert/setting";
    public static final String NAME_SETTING = "设置";
    //输入手机号
    public static final String ACTIVITY_PHONE_INFO = "/cert/phone_info";
    public static final String NAME_PHONE_INFO = "输入手机号";
    //自拍照
    public static final String ACTIVITY_SELFIE = "/cert/selfie";
    public static final String NAME_SELFIE = "自拍照";
    //上传身份证照片
    public static final String ACTIVITY_CAMERA_READY = "/cert/camera_ready";
    public static final String NAME_CAMERA_READY = "上传身份证照片";
    //基本信息
    public static final String ACTIVITY_BASIC_INFO = "/cert/basic_info";
    public static final String NAME_BASIC_INFO = "基本信息";
    //完善职业信息
    public static final String ACTIVITY_PROFESSION = "/cert/profession";
    public static final String NAME_PROFESSION = "完善职业信息";
    //身份证信息
    public static final String ACTIVITY_ID = "/cert/id";
    public static final String NAME_ID = "身份证信息";
    //原因
    public static final String ACTIVITY_REASON = "/cert/reason";
    public static final String NAME_REASON = "原因";
    //更新证书信息
    public static final String ACTIVITY_UPDATE_CERT = "/cert/update";
    public static final String NAME_UPDATE_CERT = "更新证书信息";
    //实体认证失败
    public static final String ACTIVITY_AUTH_FAIL = "/cert/auth_fail";
    public static final String NAME_AUTH_FAIL = "实体认证失败";
    //云从OCR
    public static final String ACTIVITY_OCR_YUNCONG = "/cert/ocr_yuncong";
    public static final String NAME_OCR_YUNCONG = "云从OCR";
    //证书详情
    public static final String ACTIVITY_CERT_DETAIL_INFO = "/cert/cert_detail_info";
    public static final String NAME_CERT_DETAIL_INFO = "证书详情";
    //亿数NFC
    public static final String ACTIVITY_NFC_YISHU = "/cert/nfc_yishu";
    public static final String NAME_NFC_YISHU = "亿数NFC";
}
