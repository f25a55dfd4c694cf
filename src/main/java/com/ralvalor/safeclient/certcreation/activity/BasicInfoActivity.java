/*
 * Collects the applicant's name, ID number and gender, checks them, and starts the certificate
 * application. The device type and card ID come from shared preferences. ApplyCertUtil.start sends
 * the request and reports back through a WhatHappen callback. Progress and I/O failures drive the
 * loading dialog. A success goes to ApplyCertUtil.handleSuccessResult. An error either opens the
 * profession screen or posts an auth result and a finish event. A FinishActivity event closes the
 * screen.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.squareup.otto.Subscribe;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.cache.RequestCache;
import com.ralvalor.safeclient.certcreation.event.FinishActivity;
import com.ralvalor.safeclient.certcreation.util.ApplyCertUtil;
import com.ralvalor.safeclient.certcreation.util.CryptoDevTypeUtil;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;
import com.ralvalor.safeclient.certcreation.util.ShareperencesUtil;
import com.ralvalor.safeclient.certcreation.util.ValidUtil;

@Route(path = ActivityPath.ACTIVITY_BASIC_INFO, name = ActivityPath.NAME_BASIC_INFO)
public class BasicInfoActivity extends BaseActivity {
    @Override
    protected int getTitleRes() {
        return R.string.activity_basic_info;
    }

    @Override
    protected boolean isOCRActivity() {
        return true;
    }

    /**
     * cardType is assigned on each button click and later read by saveValues and handleError.
     * Those run only after a click, so they never see it unset.
     */
    EditText etName, etId;
    String phone;
    Button next;
    RadioGroup gender;
    Context context;
    CryptoDevType cardType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        context=this;
        etName = findViewById(R.id.et_name);
        gender = findViewById(R.id.gender);
        etId = findViewById(R.id.et_id);
        // Sets a numeric keyboard without adding a digits-only key listener, so this call does not
        // filter out non-digit characters.
        etId.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phone = ShareperencesUtil.getPhoneNum(this);
        next = findViewById(R.id.next);
        int city=AppConfig.getInstance().getProject();
        // When the project value is 5, the button label becomes "submit"; other values keep the
        // layout text.
        if(city == 5){
            next.setText(R.string.submit);
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request time is recorded before validation, so a click that fails validation
                // still updates it.
                RequestCache.getInstance().setTime(System.currentTimeMillis());
                cardType=CryptoDevTypeUtil.formatType(ShareperencesUtil.getCurrentDevType(BasicInfoActivity.this));
                String cardNum = ShareperencesUtil.getDevCardID(BasicInfoActivity.this);
                // The checks run in order and stop at the first failure; on any failure nothing is
                // saved and no request is sent.
                if (ValidUtil.cardType(cardType) &&
                        ValidUtil.cardNum(cardNum) &&
                        ValidUtil.name(etName.getText().toString()) &&
                        ValidUtil.idNum(etId.getText().toString())) {
                    // Fields are written to preferences before the request starts, so they are
                    // already stored when the callbacks run.
                    saveValues();
                    ApplyCertUtil.start(BasicInfoActivity.this, new ApplyCertUtil.WhatHappen() {
                        @Override
                        public void showDialog() {
                            showLoading();
                        }

                        @Override
                        public void cancelDialog() {
                            dismissLoading();
                        }

                        // I/O failures dismiss the loading dialog first and then show the generic
                        // request error.
                        @Override
                        public void IOError() {
                            dismissLoading();
                            showRequestError();
                        }

                        @Override
                        public void handleResult(CommonResponse response) {
                                ApplyCertUtil.handleSuccessResult(BasicInfoActivity.this,response);
                        }

                        @Override
                        public void handleError(BaseErrorResponse baseErrorResponse) {
                            BasicInfoActivity.this.handleError(baseErrorResponse);
                        }
                    });
                }
            }
        });
    }

    /**
     * Goes to the profession screen only when the error message is exactly "identity_not_police"
     * and the project is 0. Every other error is reported as a failed auth result.
     */
    private void handleError(BaseErrorResponse baseErrorResponse){
        if(baseErrorResponse.getMessage().equals("identity_not_police") &&
                AppConfig.getInstance().getProject() == 0){
            gotoProfessionActivity();
        }else{
            // The auth result carries the stored card ID and no success response, and is followed
            // by a finish event on the bus.
            OttoUtil.postAuthResult(
                    ApplyCertUtil.buildAuthResult(cardType, ShareperencesUtil.getDevCardID(this),
                            null, baseErrorResponse));
            OttoUtil.postFinishActivity();
        }
    }

    /**
     * Saves the fields again before opening the profession screen, then leaves this screen open
     * underneath it.
     */
    private void gotoProfessionActivity() {
        saveValues();
        ARouter.getInstance()
                .build(ActivityPath.ACTIVITY_PROFESSION)
                .navigation(this);
    }

    private void saveValues(){
        ShareperencesUtil.savePhone(context, phone);
        ShareperencesUtil.saveIDCardNo(this, cardType.getType(), this.etId.getText().toString());
        // Gender is 1 only when the male button is checked; a female choice or no choice at all
        // stores 2.
        ShareperencesUtil.saveSex(this,cardType.getType(), gender.getCheckedRadioButtonId() == R.id.male ? 1 : 2);
        ShareperencesUtil.saveName(this,etName.getText().toString());
    }

    @Subscribe
    public void handleFinishActivity(FinishActivity event){
        finish();
    }
}
