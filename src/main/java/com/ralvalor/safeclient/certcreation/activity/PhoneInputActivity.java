/*
 * Phone-number screen shown before a certificate is created: on creation it checks the device PIN,
 * then reads the live-company value once to decide the form and button behaviour. route() branches
 * on that value: 2 saves card data and opens the camera-ready page, 3 verifies the phone with the
 * server and then either requests an SMS code (project 0) or applies for the certificate, and any
 * other value opens LiveStartActivity. Outcomes leave through OttoUtil bus posts and finish(). The
 * isNext flag, set in route() and read in onResume(), resets the form when the user comes back.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aircert.util.ModuleLog;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.squareup.otto.Subscribe;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.HttpResponseCallBack;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.bean.request.RequestSMSCodeRequest;
import com.ralvalor.safeclient.certcreation.bean.request.VerifyPhoneRequest;
import com.ralvalor.safeclient.certcreation.bean.request.VerifySMSCodeRequest;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CompareResult;
import com.ralvalor.safeclient.certcreation.bean.result.PhoneResult;
import com.ralvalor.safeclient.certcreation.bean.result.VerifySMSCodeResult;
import com.ralvalor.safeclient.certcreation.cache.ImageCache;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.event.FinishActivity;
import com.ralvalor.safeclient.certcreation.util.ApplyCertUtil;
import com.ralvalor.safeclient.certcreation.util.IntentUtil;
import com.ralvalor.safeclient.certcreation.util.KeyboardUtils;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;
import com.ralvalor.safeclient.certcreation.util.ShareperencesUtil;
import com.ralvalor.safeclient.certcreation.util.ValidUtil;
import com.ralvalor.safeclient.certcreation.view.PinDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import ocr.activity.LiveStartActivity;

import okhttp3.Call;

/**
 * 创建证书之前的手机号页面
 */
@Route(path = ActivityPath.ACTIVITY_PHONE_INFO, name = ActivityPath.NAME_PHONE_INFO)
public class PhoneInputActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup gender;

    private EditText etName;

    private EditText etId;

    private EditText etPhone;

    private EditText etSMSCode;

    private Button requestSMSCode;

    private Button btn_submit;

    private Timer timer;

    private final int COUNT_DOWN = 60;

    private LinearLayout standard;

    private TextView title;

    /**
     * Seconds left on the SMS button, counted down by the timer task from COUNT_DOWN and reset to
     * COUNT_DOWN when it runs out; it is only changed on the UI thread.
     */
    private int count = COUNT_DOWN;

    private PinDialog pinDialog;

    @Autowired(name = "cardType")
    public CryptoDevType cardType;

    @Autowired(name = "cardNum")
    public String cardNum;

    @Autowired(name = "object")
    public String object;

    /**
     * Cached in onCreate and read by setHint, onResume and initView; route, initInfoView, valid
     * and saveValue read AppConfig again instead.
     */
    private int company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_input);

        ModuleLog.time("启动PhoneInput");

        // Injection fills cardType, cardNum and object, so it must run before initView, whose PIN
        // check passes cardType.
        ARouter.getInstance().inject(this);

        // Must be set before initView and setHint, which both branch on it.
        company = AppConfig.getInstance().getLiveCompany();

        initView();

        setHint();
    }

    @Override
    public String nextActivity() {
        return ActivityPath.ACTIVITY_CAMERA_READY;
    }

    /**
     * For project 0 only the hint changes. For other projects, companies other than 2 and 3 get
     * the length watcher, and the submit button starts disabled until the phone length is
     * accepted.
     */
    private void setHint() {
        if (AppConfig.getInstance().getProject() == 0) {
            etPhone.setHint(R.string.valid_phone_hint_guangdong);
        } else {
            etPhone.setHint(R.string.valid_phone_hint_others);
            // 非广东项目需要监听手机号长度
            if(company != 3
                    && company != 2)
            {
                etPhone.addTextChangedListener(textWatcher);
                btn_submit.setEnabled(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isNext is true only after route() ran, so this resets the form on return from the next
        // step, not on the first resume. With the watcher attached, clearing the phone also
        // disables the button through afterTextChanged.
        if (isNext) {
            //不是视频认证才限制按钮可点击性
            if(company != 3
                    && company != 2)
            {
                btn_submit.setEnabled(false);
            }
            //不是身份认证清空手机号输入框。
            if (company != 2) {
                etPhone.setText("");
            }
            isNext = false;
        }

        // The image cache is emptied on every resume, not only when returning from the next step.
        ImageCache.getInstance().clear();
    }

    /**
     * Enables submit only for phone text of 6 to 12 characters. For example, "13800" (5) keeps it
     * disabled, a 12-digit number enables it, and a 13th digit disables it again.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text seen here is kept so afterTextChanged can measure the length of the current
            // content.
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (text.length() >= 6 && text.length() <= 12) {
                btn_submit.setEnabled(true);
            } else {
                btn_submit.setEnabled(false);
            }
        }
    };

    /**
     * Runs the PIN check synchronously before any view is looked up. A non-zero result opens a
     * PinDialog bound to this activity, but the views are still set up.
     */
    private void initView() {
        ModuleLog.time("验证Pin开始");
        int result = DeviceWrapper.getInstance().verifyPin(
                cardType, AppConfig.getInstance().getPin()
        );
        ModuleLog.time("验证Pin结束");
        if (result != 0) {
            pinDialog = new PinDialog(context, cardType); //该上下文必须是基于Activity
            pinDialog.show();
        }

        title = findViewById(R.id.info_title);

        etPhone = findViewById(R.id.et_phone);
        etSMSCode = findViewById(R.id.et_sms_code);
        requestSMSCode = findViewById(R.id.request_sms_code);
        btn_submit = findViewById(R.id.btn_submit);
        // With company 3, submit leads straight to the phone and SMS request in route(), so the
        // button gets the plain submit label.
        if(company == 3)
        {
            btn_submit.setText(R.string.submit);
        }

        initInfoView();
    }

    /**
     * Only company 2 shows the standard block and binds the name, gender and ID fields. For every
     * other company those fields stay null, which is why valid() and saveValue() touch them only
     * for company 2.
     */
    private void initInfoView() {
        if (AppConfig.getInstance().getLiveCompany() != 2) {
            title.setText(R.string.apply_cert);
            return;
        }

        if (standard == null) {
            standard = findViewById(R.id.standard);
            standard.setVisibility(View.VISIBLE);
        }
        etName = findViewById(R.id.et_name);
        gender = findViewById(R.id.gender);
        etId = findViewById(R.id.et_id);
        // Raw numeric input type lets the soft keyboard show digits while the field still accepts
        // other typed characters.
        etId.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    protected int getTitleRes() {
        return -1;
    }

    /**
     * Hides the keyboard before handing over to next(), which hides it again afterwards.
     */
    public void submit(View view) {
        KeyboardUtils.hideKeyboard(etPhone);
        next();
    }

    @Override
    public void next() {
        super.next();
        com.ralvalor.safeclient.certcreation.util.ModuleLog.e("PhoneInput next");
        KeyboardUtils.hideKeyboard(etPhone);
    }

    private boolean isNext = false;

    /**
     * isNext is set to true on every branch, including company 3 when request() returns early on
     * an empty phone.
     */
    @Override
    public void route() {
        super.route();
        KeyboardUtils.hideKeyboard(etPhone);
        com.ralvalor.safeclient.certcreation.util.ModuleLog.e("PhoneInput route");

        int company = AppConfig.getInstance().getLiveCompany();
        if (company == 2) {
            startSelfieActivity();
        } else if (company == 3) {
            request();
        } else {
            startLiveStartActivity();
        }
        isNext = true;
    }

    /**
     * 启动自拍页面
     */
    private void startSelfieActivity() {
        // The card ID and device type are stored before navigating, so they are already saved when
        // the camera-ready page opens.
        ShareperencesUtil.saveDevCardID(this, cardNum);
        ShareperencesUtil.saveCurrentDevType(this, cardType.getType());
        ARouter.getInstance().build(nextActivity())
                .withInt("type", 0)
                .withString("object", object)
                .navigation(this);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startLiveStartActivity() {
        Intent intent = new Intent(this, LiveStartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Success is only the result string "0". Any other code is turned into text by
     * VerifySMSCodeResult, and a fail response shows nothing.
     */
    private void verifySMSCode() {
        VerifySMSCodeRequest request = new VerifySMSCodeRequest(
                etPhone.getText().toString(), etSMSCode.getText().toString());
        service.verifySMSCode(request, cardNum, new HttpResponseCallBack<CommonResponse>() {
            @Override
            public void onOtherException(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                com.ralvalor.safeclient.certcreation.util.ModuleLog.d(e);
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse response) {
                String result = response.getResult();
                // Compared with equals on the result, so a response with a null result would throw
                // here.
                if (result.equals("0")) {
                    ModuleToast.show(PhoneInputActivity.this, R.string.verify_success);
                    next();
                } else {
                    ModuleToast.show(PhoneInputActivity.this, new
                            VerifySMSCodeResult().getErrText(result));
                }
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {

            }

            @Override
            public void dismissDialog() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the SMS-code button is handled; clicks from other views are ignored.
        if (v.getId() == R.id.request_sms_code) {
            request();
        }
    }

    /**
     * An empty phone stops here with a toast and no request. Format checks happen elsewhere: the
     * length watcher or valid().
     */
    private void request() {
        final String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ModuleToast.show(context, R.string.not_null_phone_num);
            return;
        }
        verifyPhoneNum(phone);
    }

    private void verifyPhoneNum(final String phone) {
        VerifyPhoneRequest request = new VerifyPhoneRequest(phone);
        // The loading dialog is shown here and hidden through dismissDialog. No request is made
        // between this dialog and the follow-up SMS or certificate call.
        showLoading();
        service.verifyPhoneNum(request, cardNum, new HttpResponseCallBack<CommonResponse>() {
            @Override
            public void onOtherException(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                showRequestError();
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse commonResponse) {
                String resultCode = commonResponse.getResult();
                if (resultCode.equals("0")) {//验证手机号成功
                    if (AppConfig.getInstance().getProject() == 0) {//智享卡项目
                        //广东项目首先验证手机号，验证通过后再发送验证码。
                        requestSMSCode(phone);
                    } else {//不是广东直接进行下一步;
                        startVerify();
                    }
                } else {//验证手机号失败
                    // A rejected phone still goes through the response branch of buildPhoneResult,
                    // so the posted result has success true and carries the server's result code
                    // and message. The screen then closes.
                    OttoUtil.postPhoneResult(buildPhoneResult(getCardType(),
                            getCardNum(), commonResponse, null));
                    finish();
                }
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                showRequestError();
            }

            @Override
            public void dismissDialog() {
                dismissLoading();
            }
        });
    }

    /**
     * Builds the result posted on the bus. With both inputs null, every field is empty and success
     * is false. An error response wins when both are given: its code fills both result and
     * errCode, and an empty message leaves the message unset. Otherwise the server result and
     * message are copied with success true. The card number is set as identity in every case.
     */
    public static PhoneResult buildPhoneResult(CryptoDevType type, String cardNum, CommonResponse response,
                                               BaseErrorResponse errorResponse) {
        CompareResult result = new CompareResult();
        if (response == null && errorResponse == null) {
            result.setResult("");
            result.setMessage("");
            result.setErrCode("");
            result.setSuccess(false);
        } else {
            if (errorResponse != null) {
                result.setResult(errorResponse.getErrCode());
                result.setErrCode(errorResponse.getErrCode());
                if (!TextUtils.isEmpty(errorResponse.getMessage())) {
                    result.setMessage(errorResponse.getMessage());
                }
                result.setSuccess(false);
            } else {
                result.setResult(response.getResult());
                result.setMessage(response.getMessage());
                result.setSuccess(true);
            }
        }
        result.setIdentity(cardNum);
        return new PhoneResult(type, result);
    }

    /**
     * 向云端申请下发证书，同时进行后续逻辑
     */
    private void startVerify() {
        // Reads the device type from the launching intent rather than the injected field, and
        // quietly does nothing if it or cardNum is missing.
        CryptoDevType cardType = IntentUtil.getCardType(getIntent());
        if (cardType == null || TextUtils.isEmpty(cardNum)) {
            return;
        }
        final String phoneNum = etPhone.getText().toString();
        //保存手机号。
        ShareperencesUtil.savePhone(context, phoneNum);
        //申请证书，并处理回调值
        ApplyCertUtil.buildRequest("", "", phoneNum, 1, getCardType());
        com.ralvalor.safeclient.certcreation.util.ModuleLog.e("PhoneInput 531");
        ApplyCertUtil.start(PhoneInputActivity.this, new ApplyCertUtil.WhatHappen() {
            @Override
            public void showDialog() {
                showLoading();
            }

            @Override
            public void cancelDialog() {
                dismissLoading();
            }

            @Override
            public void IOError() {
                dismissLoading();
                showRequestError();
            }

            @Override
            public void handleResult(CommonResponse commonResponse) {
                // Success is handed to ApplyCertUtil and this screen closes. Failures go to
                // handleError, which also closes it.
                ApplyCertUtil.handleSuccessResult(PhoneInputActivity.this, commonResponse);
                finish();
            }

            @Override
            public void handleError(BaseErrorResponse baseErrorResponse) {
                PhoneInputActivity.this.handleError(baseErrorResponse);
            }
        });
    }

    /**
     * Posts the failed auth result and a FinishActivity event for other screens, then finishes
     * explicitly, so closing does not depend on this activity receiving its own event.
     */
    private void handleError(BaseErrorResponse baseErrorResponse) {
        OttoUtil.postAuthResult(ApplyCertUtil.buildAuthResult(getCardType(),
                getCardNum(), null, baseErrorResponse));
        //关闭等待，关闭各自调用的包。
        OttoUtil.postFinishActivity();
        finish();
    }

    private void requestSMSCode(final String phone) {
        RequestSMSCodeRequest request = new RequestSMSCodeRequest(phone);
        service.requestSMSCode(request, cardNum, new HttpResponseCallBack<CommonResponse>() {
            @Override
            public void onOtherException(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                showRequestError();
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse commonResponse) {
                // The countdown starts only after the server accepts the send (result "0"). A
                // failed send leaves the button clickable.
                if (!"0".equals(commonResponse.getResult())) {
                    ModuleToast.show(context, R.string.verify_code_send_fail);
                    return;
                }
                countDown(); //开启计时器
                ModuleToast.show(context, R.string.verify_code_send_success);
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                // The generic failure toast is shown first. handleRequestSMSError may then show a
                // more specific one based on the message text.
                ModuleToast.show(context, R.string.verify_code_send_fail);
                handleRequestSMSError(baseErrorResponse);//按照错误码进行UI处理
            }

            @Override
            public void dismissDialog() {
                dismissLoading();
            }
        });
    }

    /**
     * 发送验证码成功,开启计时器
     */
    private void countDown() {
        // Any earlier timer is cancelled so that two countdowns never decrement count at the same
        // time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Timer tasks run off the main thread, so every view change is posted with runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestSMSCode.setText(count + "秒");
                        requestSMSCode.setClickable(false);
                        // Trace: the first tick shows "60秒" and leaves count at 59. The tick that
                        // shows "0秒" drops count to -1, and the same runnable restores the label,
                        // makes the button clickable, resets count to 60 and stops the timer. The
                        // last visible number is therefore "1秒", about 60 seconds after the start.
                        count--;
                        if (count < 0) {
                            count = COUNT_DOWN;
                            requestSMSCode.setText(R.string.request_sms_code);
                            requestSMSCode.setClickable(true);
                            timer.cancel();

                        }
                    }
                });
            }
        }, 0, 1000); // 每1秒执行1次
    }

    /**
     * 验证码下发失败
     */
    private void handleRequestSMSError(BaseErrorResponse baseErrorResponse) {
        String message = baseErrorResponse.getMessage();
        // The switch is on the message text, not the error code; a missing message, like any other
        // message, gets only the generic failure toast already shown by the caller.
        switch (message == null ? "" : message) {
            case "transcend_sms_send_times":
                //短信发送超次
                ModuleToast.show(this, R.string.verify_code_freq);
                break;
            case "fail_send_message":
                ModuleToast.show(this, R.string.verify_code_send_fail);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks post updates to views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }

    protected boolean isOCRActivity() {
        return true;
    }

    @Override
    public boolean valid() {
        // Checks run in order (name, then ID number, then phone), and the first failure shows its
        // toast and returns false. For companies other than 2 nothing is checked and the result is
        // always true.
        if (AppConfig.getInstance().getLiveCompany() == 2) {
            if (!ValidUtil.name(etName.getText().toString())) {
                ModuleToast.show(context, R.string.not_null_name);
                return false;
            }
            if (!ValidUtil.idNum(etId.getText().toString())) {
                ModuleToast.show(context, R.string.error_id_size);
                return false;
            }
            if (!ValidUtil.phone(etPhone.getText().toString())) {
                ModuleToast.show(context, R.string.err_length);
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void saveValue() {
        if (AppConfig.getInstance().getLiveCompany() == 2) {
            ShareperencesUtil.saveIDCardNo(this, cardType.getType(),
                    etId.getText().toString());
            // Any checked button other than male, including no selection, is stored as 2.
            ShareperencesUtil.saveSex(this, cardType.getType(),
                    (gender.getCheckedRadioButtonId() == R.id.male) ? 1 : 2);
            ShareperencesUtil.saveName(this, etName.getText().toString());
        }
        // The phone is saved for every company, while the other fields are saved only for company
        // 2.
        ShareperencesUtil.savePhone(context, etPhone.getText().toString());
    }

    @Subscribe
    public void handleFinishActivity(FinishActivity act) {
        finish();
    }
}
