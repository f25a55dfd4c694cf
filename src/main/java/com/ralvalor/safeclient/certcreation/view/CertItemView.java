/*
 * Shows one security device's certificate inside a list row and drives its lifecycle: reading the
 * certificate from the device, checking its status with the server, and running the application
 * flow that ends by importing a newly issued certificate. setData starts each pass. Local reads,
 * imports, signing and PKCS#10 generation run on chipExecutorService and post their results back
 * through myHandler, while server calls go through CertService callbacks. Every outcome ends in an
 * inflated layout that showView swaps into container_child, and chipBean, cardID and isCertOK
 * carry state between the steps. Status changes and authentication results also arrive as Otto
 * events, which each row filters by device type.
 */
package com.ralvalor.safeclient.certcreation.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aircert.BusProvider;
import com.aircert.dialog.SinglePermissionDialog;
import com.aircert.util.CommonUtil;
import com.aircert.util.WeakReferenceHandler;
import com.alibaba.android.arouter.launcher.ARouter;
import com.squareup.otto.Subscribe;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.FeatureConfig;
import com.ralvalor.safeclient.certcreation.HttpResponseCallBack;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.activity.ActivityPath;
import com.ralvalor.safeclient.certcreation.adapter.RecyclerViewAdapter;
import com.ralvalor.safeclient.certcreation.bean.CertDetailInfo;
import com.ralvalor.safeclient.certcreation.bean.CertItemBean;
import com.ralvalor.safeclient.certcreation.bean.CertState;
import com.ralvalor.safeclient.certcreation.bean.ChipBean;
import com.ralvalor.safeclient.certcreation.bean.ChipInfo;
import com.ralvalor.safeclient.certcreation.bean.MobileInfo;
import com.ralvalor.safeclient.certcreation.bean.OkNetError;
import com.ralvalor.safeclient.certcreation.bean.request.CertApplyRequest;
import com.ralvalor.safeclient.certcreation.bean.request.CertStateRequest;
import com.ralvalor.safeclient.certcreation.bean.request.WriteFailInfo;
import com.ralvalor.safeclient.certcreation.bean.request.WriteFailRequest;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CertApplyResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CompareResult;
import com.ralvalor.safeclient.certcreation.bean.result.AuthResult;
import com.ralvalor.safeclient.certcreation.bean.result.PhoneResult;
import com.ralvalor.safeclient.certcreation.cache.RequestCache;
import com.ralvalor.safeclient.certcreation.device.DeviceUtil;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.device.PKCS10Utils;
import com.ralvalor.safeclient.certcreation.exception.CardNotExistException;
import com.ralvalor.safeclient.certcreation.service.CertService;
import com.ralvalor.safeclient.certcreation.service.ChipExecutorService;
import com.ralvalor.safeclient.certcreation.util.AnimUtil;
import com.ralvalor.safeclient.certcreation.util.CryptoDevTypeUtil;
import com.ralvalor.safeclient.certcreation.util.ModuleLog;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;
import com.ralvalor.safeclient.certcreation.util.ShareperencesUtil;
import com.ralvalor.safeclient.certcreation.util.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.RequestBody;

public class CertItemView extends RelativeLayout {
    /**
     * Set by setData, not by the constructor. Every layout inflation and string lookup uses it, so
     * no show method may run before setData.
     */
    private Context context;
    /**
     * Latest state for this device. It is first the bean built by the local read in queryCertInfo,
     * and showCertDetail later replaces it with whatever bean it is given. The server-query and
     * application paths read it without a null check, so they assume the local read has already
     * been delivered.
     */
    private ChipBean chipBean;

    /**
     * Request kinds. QUERY_CERTINFO_FROM_SERVER also serves as the Handler message code for local
     * read results, and all four select the message text and the retry action in
     * showOtherFailLayout.
     */
    private static final int QUERY_CERTINFO_FROM_SERVER = 0;
    private static final int APPLY_CERT_REQUEST = 1;
    private static final int QUERY_AUTHENTICATION_RESULT = 2;
    private static final int IMPORT_CERT_FAIL = 3;

    private FrameLayout container_child;
    /**
     * Tag passed in by setData. applyCert stores it in preferences and RequestCache, and
     * onAuthResult drops any AuthResult whose object differs from it.
     */
    private String object;
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Card identifier that DeviceWrapper reports for chipBeanType. An empty value means the device
     * is absent, and every CertService call shown here sends it with the request.
     */
    private String cardID;
    private CryptoDevType chipBeanType;

    /**
     * Field initializers (executor, handler, CertService) run right after super and before this
     * body. Because the view registers with the Otto bus here, onDestroy must be called to
     * unregister it; otherwise the bus keeps delivering events to this view and keeps referencing
     * it.
     */
    public CertItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.cert_item_layout, this);
        BusProvider.register(this);
    }

    /**
     * Becomes true once a certificate detail view is shown or a status update reports a known
     * certificate state. setData resets it, and updateCertState clears it when it falls back to
     * the no-certificate layout.
     */
    private boolean isCertOK = false;

    public boolean isCertOK() {
        return isCertOK;
    }

    private CertItemBean certItemBean;
    private View marginView;
    private ImageView inUse;

    /**
     * Rebinds the row for one device. initView runs first because showView relies on
     * container_child and marginView, which initView looks up. Without a card ID the row stops at
     * the card_not_exist error. Otherwise the card's type is recorded in RequestCache under the
     * card ID and the local read begins.
     */
    public void setData(Context context, RecyclerViewAdapter recyclerViewAdapter, CertItemBean certItemBean, String object) {
        this.object = object;
        this.context = context;
        this.certItemBean = certItemBean;
        isCertOK = false;
        chipBeanType = certItemBean.getType();
        cardID = DeviceWrapper.getInstance().getCardID(chipBeanType);
        this.recyclerViewAdapter = recyclerViewAdapter;
        initView();
        if(TextUtils.isEmpty(cardID)){
            showErrorResponseLayout(context.getString(R.string.card_not_exist));
            return;
        }
        RequestCache.getInstance().putType(cardID,chipBeanType.getType());
        queryCertInfo();
    }

    /**
     * Runs blocking device work off the UI thread; each task posts its outcome back through
     * myHandler.
     */
    private ChipExecutorService chipExecutorService = new ChipExecutorService();
    private static final int TAG_QUERY_CERT_STATE = 0;

    /**
     * Shows the spinner, then reads the certificate from the configured container on the worker
     * thread. No certificate gives NO_CERT, an invalid one CERT_OUT_OF_DATE and a valid one
     * SUCCESS. For both of the last two, the root verification result is stored as well. The
     * finished bean goes to myHandler as a QUERY_CERTINFO_FROM_SERVER message.
     */
    private void queryCertInfo() {
        showChecking();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int type = chipBeanType.getType();
                ChipBean bean = new ChipBean();
                bean.setType(type);
                CertDetailInfo info = DeviceWrapper.getInstance().readCertFromContainer(chipBeanType, AppConfig.getInstance().getContainerID(),
                        AppConfig.getInstance().getCertType());
                if (info != null){
                    ModuleLog.d("CertItemView",info);
                }
                bean.setCertDetailInfo(info);
                if (info == null) {
                    bean.setState(CertState.NO_CERT);
                } else {
                    if (!Util.certIsValid(bean.getCertBean())){
                        bean.setState(CertState.CERT_OUT_OF_DATE);
                    }else{
                        bean.setState(CertState.SUCCESS);
                    }
                    boolean isVerify = DeviceWrapper.getInstance().verifyCertByRoot(chipBeanType, AppConfig.getInstance().getContainerID());
                    bean.setIsVerify(isVerify);
                }

                chipExecutorService.sendMessage(myHandler, QUERY_CERTINFO_FROM_SERVER, bean);
            }
        };
        chipExecutorService.exe(runnable);
    }

    public ChipBean getChipBean() {
        return chipBean;
    }

    /**
     * MyHandler is a static nested class, so it gets the view only from this constructor argument
     * and not from an implicit outer reference.
     */
    private MyHandler myHandler = new MyHandler(this);

    private static class MyHandler extends WeakReferenceHandler<CertItemView> {
        public MyHandler(CertItemView reference) {
            super(reference);
        }

        /**
         * Stores the delivered bean as chipBean first, so every later step reads it. For a local
         * read result, a SUCCESS certificate that failed root verification is shown as
         * cert_not_in_system and the server is not asked. Every other case, including NO_CERT and
         * expired, goes on to queryCertStateFromServer. Any other message code shows either the
         * no-certificate layout or the normal detail view.
         */
        @Override
        protected void handleMessage(CertItemView reference, Message msg) {
            reference.chipBean = (ChipBean) msg.obj;
            if (msg.what == QUERY_CERTINFO_FROM_SERVER) {
                if (reference.chipBean.getState() == CertState.SUCCESS) {
                    if (!reference.chipBean.getIsVerify()) {
                        reference.showCertDetail(R.string.cert_not_in_system, reference.chipBean);
                        return;
                    }
                }
                reference.queryCertStateFromServer();
            } else {
                if(reference.chipBean.getState() == CertState.NO_CERT){
                    reference.showNoCert();
                }else{
                    reference.showCertDetail(R.string.normal_state_item, reference.chipBean);
                }
            }
        }
    }

    /**
     * Sets the row title from the device type; a type outside the four leaves the layout's own
     * text. It also shows the card ID from the item bean and decides the in-use badge.
     */
    private void initView() {
        TextView name = findViewById(R.id.name);
        container_child = findViewById(R.id.container_child);
        marginView = findViewById(R.id.margin);
        if (certItemBean.getType() == CryptoDevType.DEV_TYPE_SdCard) {
            name.setText(R.string.tf_cert);
        } else if (certItemBean.getType() == CryptoDevType.DEV_TYPE_Chip) {
            name.setText(R.string.chip_cert);
        } else if (certItemBean.getType() == CryptoDevType.DEV_TYPE_SimKey) {
            name.setText(R.string.tiemo_cert);
        } else if (certItemBean.getType() == CryptoDevType.DEV_TYPE_Soft) {
            name.setText(R.string.soft_cert);
        }

        TextView cardNo = findViewById(R.id.card_num);
        cardNo.setText(certItemBean.getCryptoDevInfo().getCardId());

        inUse = findViewById(R.id.in_use);
        // The badge shows only when DeviceWrapper reports an in-use serial and that serial equals
        // the serial of chipBean's certificate. With no bean yet, no in-use value, or no
        // certificate, it stays hidden.
        if (chipBean == null || DeviceWrapper.getInstance().getInUse() == null) {
            inUse.setVisibility(View.GONE);
        }else if (chipBean.getCertBean() != null){
            if (DeviceWrapper.getInstance().getInUse().equals(chipBean.getCertBean().sn)){
                inUse.setVisibility(View.VISIBLE);
            }else {
                inUse.setVisibility(View.GONE);
            }
        } else {
            inUse.setVisibility(View.GONE);
        }

        container_child.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the badge state that initView set, so it reflects the most recent bind.
     */
    public boolean inUse(){
        return inUse.getVisibility() == VISIBLE;
    }

    /**
     * Swaps in the loading layout with a rotating icon. showView hides marginView, so it is made
     * visible again afterwards; only this view and the detail view show the margin.
     */
    private void showChecking() {
        View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_loading, null, true);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        AnimUtil.rotate(context,imageView);
        showView(view);

        marginView.setVisibility(VISIBLE);

    }

    /**
     * Error layout with a message. When isReapply is set, a button bar appears whose click
     * restarts the application flow; the disable-new-cert flag in FeatureConfig hides the bar
     * again, whatever isReapply says. When the message contains the short server-error text, the
     * button is relabelled retry and its own click re-queries the certificate status.
     */
    private void showErrorResponseLayout(String title, String message, boolean isReapply) {
        View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_error, null);
        TextView fail_reason = view.findViewById(R.id.fail_reason);
        View bottom_button_layout = view.findViewById(R.id.bottom_button_layout);
        Button tv_apply = view.findViewById(R.id.tv_apply);
        fail_reason.setText(message);
        if (isReapply){
            bottom_button_layout.setVisibility(VISIBLE);
            tv_apply.setText(R.string.reapply);
            bottom_button_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleLog.d("0" +"showErrorResponseLayout,请求权限");
                    requestPhonePermission();
                }
            });
        }else{
            bottom_button_layout.setVisibility(GONE);
        }
        if (FeatureConfig.getInstance().isDisableMakeNewCert()){
            bottom_button_layout.setVisibility(GONE);
        }
        if (message.contains(context.getString(R.string.server_error_short))) {
            tv_apply.setText(R.string.retry);
            tv_apply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryCertStateFromServer();
                }
            });
        }
        showView(view);
    }

    /**
     * Single-message error layout whose button restarts the application by default. Each later
     * check replaces that listener, so the last matching check wins. A server-error or app-time
     * message retries the status query. A message containing the fixed literal substring first
     * re-reads the card ID, and falls back to card_not_exist when the ID is now empty.
     */
    private void showErrorResponseLayout(String message) {

        View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_error, null);
        view.findViewById(R.id.fail_reason).setVisibility(VISIBLE);
        Button button = view.findViewById(R.id.tv_apply);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleLog.d("0" +"showErrorResponseLayout", "请求权限");
                requestPhonePermission();
            }
        });
        if (message.contains(context.getString(R.string.server_error_short))
                || message.contains(context.getString(R.string.app_time_exception_user))) {
            button.setText(R.string.retry);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryCertStateFromServer();
                }
            });
        }
        if (message.contains("安全设备失败")){
            button.setText(R.string.retry);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardID = DeviceWrapper.getInstance().getCardID(chipBeanType);
                    if(TextUtils.isEmpty(cardID)){
                        showErrorResponseLayout(context.getString(R.string.card_not_exist));
                        return;
                    }
                    queryCertStateFromServer();
                }
            });
        }

        TextView content = view.findViewById(R.id.fail_reason);
        content.setText(message);
        showView(view);
    }

    private void show(String message, int click) {

    }

    /**
     * Layout for a device without a certificate. Its apply area is hidden when new certificates
     * are disabled, and its button starts applyCert.
     */
    private void showNoCert() {
        View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_no_cert, null);
        view.findViewById(R.id.apply_cert_layout).setVisibility(FeatureConfig.getInstance().isDisableMakeNewCert() ? GONE : VISIBLE);
        view.findViewById(R.id.apply_cert_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleLog.d("0" +"showNoCert, 请求权限");
                requestPhonePermission();
            }
        });
        showView(view);
    }

    /**
     * Logs, then calls applyCert with this row's device type; the method itself requests no
     * permission.
     */
    private void requestPhonePermission() {
        ModuleLog.d("1点击准备申请证书");
        applyCert(chipBeanType.getType());
    }
    /**
     * Starts a new certificate application. Without an IMSI it only shows a permission dialog.
     * Otherwise it saves the device type, card ID and object tag, stops list refreshing through
     * the adapter, and opens the phone-info activity with the formatted card type and the card
     * number. Results come back later as bus events.
     */
    private void applyCert(int cardType){
        //用户给出权限才能获取空卡的IMSI
        String imsi = DeviceWrapper.getInstance().getIMSI();
        if (imsi ==null || imsi.equals("")){
            SinglePermissionDialog dialog = new SinglePermissionDialog();
            dialog.build(context,context.getString(R.string.get_imsi_failed));
            dialog.show();
            return ;
        }
        //申请证书，存一下当前选的是哪种设备
        ShareperencesUtil.saveCurrentDevType(context,cardType);
        ShareperencesUtil.saveDevCardID(context,cardID);
        //取消刷新列表
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.setIsRefresh(false);
        }
        ShareperencesUtil.saveActivityObjectName(context,object);
        RequestCache.getInstance().setObject(object);

        ARouter.getInstance().build(ActivityPath.ACTIVITY_PHONE_INFO)
                .withSerializable("cardType",CryptoDevTypeUtil.formatType(cardType)).withString("cardNum",cardID)
                .navigation(context);
        com.aircert.util.ModuleLog.time("准备启动");
    }

    /**
     * Layout for failures that carry no server error code. It first marks chipBean NET_ERROR when
     * there is no connection, or NET_TIMEOUT otherwise. For a status query with a known
     * certificate, it shows that certificate with the network text instead and returns. Other
     * request types use their own failure text. The retry repeats the failed step: the status
     * query, the same PKCS#10 application, or the authentication query, each only when online, or
     * a new application after an import failure.
     */
    private void showOtherFailLayout(int requestType, String p10Req) {
        View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_error, null);
        TextView reason = view.findViewById(R.id.fail_reason);
        RelativeLayout reApply = view.findViewById(R.id.bottom_button_layout);
        Button tv_apply = view.findViewById(R.id.tv_apply);
        int netRes = -1;
        if (!CommonUtil.isNetworkConnected(context)) {
            netRes = R.string.net_disconnected_text;
            chipBean.setState(CertState.NET_ERROR);
        } else {
            netRes = R.string.net_timeout;
            chipBean.setState(CertState.NET_TIMEOUT);
        }
        switch (requestType) {
            case QUERY_CERTINFO_FROM_SERVER:
                if (chipBean.getCertBean() != null) {
                    showCertDetail(netRes, chipBean);
                    view.setVisibility(GONE);
                    return;
                } else {
                    if (netRes == -1) {
                        netRes = R.string.cert_state_query_fail;
                    }
                }
                break;
            case APPLY_CERT_REQUEST:
                netRes = R.string.register_fail_reapply;
                break;
            case QUERY_AUTHENTICATION_RESULT:
                netRes = R.string.authentiation_result_fail;
                break;
            case IMPORT_CERT_FAIL:
                netRes = R.string.write_authentiation_fail;
                break;
            default:
                break;
        }
        reason.setText(netRes);
        tv_apply.setText(R.string.retry);
        reApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetOK = CommonUtil.isNetworkConnected(context);
                switch (requestType) {
                    case QUERY_CERTINFO_FROM_SERVER:
                        if (isNetOK) {
                            showChecking();
                            queryCertStateFromServer();
                        } else {
                            ModuleToast.show(context, R.string.net_disconnected_text);
                        }
                        break;
                    case APPLY_CERT_REQUEST:
                        if (isNetOK) {
                            showChecking();
                            applyCertRequest(p10Req);
                            ModuleLog.e("申请证书 CertItemView showOtherFailLayout line 409");
                        } else {
                            ModuleToast.show(context, R.string.net_disconnected_text);
                        }
                        break;
                    case QUERY_AUTHENTICATION_RESULT:
                        if (isNetOK) {
                            showChecking();
                            queryAuthenticationResult();
                        } else {
                            ModuleToast.show(context, R.string.net_disconnected_text);
                        }
                        break;
                    case IMPORT_CERT_FAIL:
                        ModuleLog.d("0" + "IMPORT_CERT_FAIL, 请求权限");
                        requestPhonePermission();
                        break;
                    default:
                        break;
                }
            }
        });
        showView(view);
    }

    /**
     * No-certificate layout relabelled with register_fail_reapply; tapping the apply area starts a
     * new application.
     */
    private void showRegisterFail() {
        View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_no_cert, null);
        TextView cert_item_top_one_content = view.findViewById(R.id.cert_item_top_one_content);
        View reApply = view.findViewById(R.id.apply_cert_layout);
        cert_item_top_one_content.setText(R.string.register_fail_reapply);

        reApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleLog.d("0" + "showRegisterFail, 请求权限");

                requestPhonePermission();
            }
        });
        showView(view);
    }

    /**
     * Shown while the authentication result is "0"; the refresh control shows the spinner and asks
     * the server again.
     */
    private void showWaitVerify() {
        View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_wait, null);
        view.findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showChecking();
                queryAuthenticationResult();
            }
        });
        showView(view);
    }

    /**
     * Takes the given bean as chipBean and sets isCertOK before any rendering. Inflation runs on
     * the executor, and the fields are filled in a runnable posted to myHandler after 10 ms. The
     * state text colour follows strRes: normal_state_item uses the success colour, the listed
     * failure and network strings use the error colour, the pending strings use the in-progress
     * colour, and any other string keeps the layout's default.
     */
    private void showCertDetail(final @StringRes int strRes, final ChipBean chipBean) {
        this.chipBean = chipBean;
        isCertOK = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final View view = LayoutInflater.from(context).inflate(R.layout.cert_item_layout_detail, null);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv_cert_state = view.findViewById(R.id.tv_cert_state);
                        TextView tv_container = view.findViewById(R.id.tv_container);
                        TextView tv_sn = view.findViewById(R.id.tv_sn);
                        TextView tv_owner = view.findViewById(R.id.tv_user);
                        TextView tv_period = view.findViewById(R.id.tv_peroid);

                        // Labels are padded with fixed runs of spaces to line up the values. The
                        // container number comes from AppConfig, not from the certificate.
                        String container = context.getString(R.string.cert_container) + "                #" + AppConfig.getInstance().getContainerID();
                        tv_container.setText(container);

                        if (strRes == R.string.normal_state_item) {
                            tv_cert_state.setTextColor(getResources().getColor(R.color.cert_normal_success));
                        } else if (strRes == R.string.be_frozen
                                || strRes == R.string.thaw_reject
                                || strRes == R.string.update_reject
                                || strRes == R.string.server_nocert
                                || strRes == R.string.cert_out_of_date
                                || strRes == R.string.revoke_success
                                || strRes == R.string.revoke_reject
                                || strRes == R.string.cert_not_in_system
                                || strRes == R.string.net_disconnected_text
                                || strRes ==R.string.net_timeout) {
                            tv_cert_state.setTextColor(getResources().getColor(R.color.cert_fail_error));
                        } else if (strRes == R.string.revoke_ing
                                || strRes == R.string.thaw_ing
                                || strRes == R.string.update_ing) {
                            tv_cert_state.setTextColor(getResources().getColor(R.color.cert_ing));
                        }
                        tv_cert_state.setText(strRes);

                        CertDetailInfo certDetailInfo = chipBean.getCertBean();
                        if (certDetailInfo == null) {
                            return;
                        }
                        String sn = context.getString(R.string.cert_sn) + "                " + certDetailInfo.sn;
                        tv_sn.setText(sn);

                        String owner = context.getString(R.string.cert_owner) + "                "
                                + getCertHolder(certDetailInfo.subjectCn);
                        tv_owner.setText(owner);
                        String period = context.getString(R.string.cert_period) + "            " + certDetailInfo.indate;
                        tv_period.setText(period);
                        showView(view);

                        marginView.setVisibility(VISIBLE);
                    }
                }, 10);
            }
        };
        chipExecutorService.exe(runnable);
    }

    /**
     * Hides marginView and replaces whatever the row showed with the given view, so each show
     * method fully replaces the previous screen.
     */
    private void showView(View view) {
        marginView.setVisibility(GONE);
        container_child.removeAllViews();
        container_child.addView(view);
    }

    /**
     * Splits on commas only and does not trim, so the name keeps any text after CN= up to the next
     * comma. A null subject would throw from split.
     */
    private String getCertHolder(String subject) {
        String[] split = subject.split(",");
        for (int i = 0; i < split.length; i++) {
            String cnStr = split[i];
            if (cnStr.contains("CN=")) {
                int beginIndex = cnStr.indexOf("CN=") + 3;
                // Cuts the matching segment after its "CN=", e.g. "O=Org, CN=Holder" gives
                // "Holder". An empty string is returned when no segment contains "CN=".
                return cnStr.substring(beginIndex);
            }
        }
        return "";
    }

    /**
     * Sends the local certificate's serial, or an empty serial when the device has none, to the
     * status service. When offline, it shows the network failure layout and calls
     * OttoUtil.postQueryFinished straight away. The result string of the reply decides the screen;
     * a value outside those listed leaves the spinner up.
     */
    private void queryCertStateFromServer() {
        showChecking();
        if (!CommonUtil.isNetworkConnected(context)) {
            showOtherFailLayout(QUERY_CERTINFO_FROM_SERVER,null);
            OttoUtil.postQueryFinished();
            return;
        }
        CertStateRequest certStateRequest = new CertStateRequest();
        if (chipBean.getCertBean() != null) {
            String sn = chipBean.getCertBean().sn;
            certStateRequest.setSn(sn);
        } else {
            certStateRequest.setSn("");
        }
        certService.certStateQuery(certStateRequest,cardID, new HttpResponseCallBack<CommonResponse>() {

            @Override
            public void onOtherException(Exception e) {
                showOtherFailLayout(QUERY_CERTINFO_FROM_SERVER,null);
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                showOtherFailLayout(QUERY_CERTINFO_FROM_SERVER,null);
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse commonResponse) {
                // Results 0, 1 and 2 are revocation pending, approved and rejected; a rejection
                // keeps the server message as the reason. Results 5 to 13 map to the freeze, thaw,
                // delay and update strings, with 12 also setting AGREE_UPDATE, and 14 forces
                // CERT_OUT_OF_DATE. Result 3 depends on the local read: no certificate gives the
                // cert_not_incard error, an expired local certificate stays expired, and any other
                // becomes SUCCESS.
                String result = commonResponse.getResult();
                if (result.equals("0")) {
                    showCertDetail(R.string.revoke_ing,chipBean);
                    chipBean.setState(CertState.WAITING_AGREE_REVOKE);
                    isCertOK = true;
                } else if (result.equals("1")) {
                    showCertDetail(R.string.revoke_success,chipBean);
                    chipBean.setState(CertState.AGREE_REVOKE);
                    isCertOK = true;
                } else if (result.equals("2")) {
                    showCertDetail(R.string.revoke_reject,chipBean);
                    chipBean.setState(CertState.REJECT_REVOKE);
                    chipBean.setReason(commonResponse.getMessage());
                    isCertOK = true;
                } else if (result.equals("3")) {
                    if (hasNoCert()) {
                        showErrorResponseLayout(context.getString(R.string.cert_query_fail),context.getString(R.string.cert_not_incard), false);
                    } else {
                        isCertOK = true;
                        if (chipBean.getState() == CertState.CERT_OUT_OF_DATE) {
                            chipBean.setState(CertState.CERT_OUT_OF_DATE);
                            showCertDetail(R.string.cert_out_of_date,chipBean);
                        } else {
                            chipBean.setState(CertState.SUCCESS);
                            showCertDetail(R.string.normal_state_item,chipBean);
                        }
                    }

                } else if (result.equals("4")) {
                    // With no local certificate, the flow moves on to queryAuthenticationResult.
                    // With a local certificate, it is shown as server_nocert.
                    if (hasNoCert()) {
                        queryAuthenticationResult();
                    } else {
                        showCertDetail(R.string.server_nocert,chipBean);
                        chipBean.setState(CertState.SERVER_NOCERT);
                    }
                } else if (result.equals("5")) {
                    showCertDetail(R.string.be_frozen, chipBean);
                } else if (result.equals("6")) {
                    showCertDetail(R.string.thaw_ing, chipBean);
                } else if (result.equals("7")) {
                    showCertDetail(R.string.thaw_reject, chipBean);
                } else if (result.equals("8")) {
                    showCertDetail(R.string.delay_ing, chipBean);
                } else if (result.equals("9")) {
                    showCertDetail(R.string.normal_state_item,chipBean);
                } else if (result.equals("10")) {
                    showCertDetail(R.string.delay_reject, chipBean);
                } else if (result.equals("11")) {
                    showCertDetail(R.string.update_ing, chipBean);
                } else if (result.equals("12")) {
                    chipBean.setState(CertState.AGREE_UPDATE);
                    showCertDetail(R.string.normal_state_item,chipBean);
                } else if (result.equals("13")) {
                    showCertDetail(R.string.update_reject, chipBean);
                } else if (result.equals("14")) {
                    chipBean.setState(CertState.CERT_OUT_OF_DATE);
                    showCertDetail(R.string.cert_out_of_date,chipBean);
                }
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                String errorCode = baseErrorResponse.getErrCode();
                handleErrorResponse(errorCode);
            }
            @Override
            public void dismissDialog() {
            }
        });
    }

    /**
     * Otto delivers every posted ChipBean here, and beans for other device types are ignored.
     * Through showCertDetail, the event's bean replaces chipBean. AGREE_UPDATE and
     * RECOVERY_SUCCESS are normalised to SUCCESS, and the revoke and recovery-progress states keep
     * their state with matching text. Any other state clears isCertOK and shows the no-certificate
     * layout without replacing chipBean.
     */
    @Subscribe
    public void updateCertState(ChipBean chipBean) {

        if (chipBean.getType() != chipBeanType.getType()){
            return;
        }

        CertState state = chipBean.getState();
        if (state == CertState.AGREE_UPDATE) {
            isCertOK = true;
            chipBean.setState(CertState.SUCCESS);
            showCertDetail(R.string.normal_state_item,chipBean);
        } else if (state == CertState.WAITING_AGREE_REVOKE) {
            showCertDetail(R.string.revoke_ing, chipBean);
            chipBean.setState(CertState.WAITING_AGREE_REVOKE);
            isCertOK = true;
        } else if (state == CertState.AGREE_REVOKE) {
            showCertDetail(R.string.revoke_success,chipBean);
            chipBean.setState(CertState.AGREE_REVOKE);
            isCertOK = true;
        } else if (state == CertState.RECOVERY_PROGRESS) {
            showCertDetail(R.string.recovery_progress,chipBean);
            chipBean.setState(CertState.RECOVERY_PROGRESS);
            isCertOK = true;
        } else if (state == CertState.RECOVERY_SUCCESS) {
            isCertOK = true;
            chipBean.setState(CertState.SUCCESS);
            showCertDetail(R.string.normal_state_item,chipBean);
        } else if (state == CertState.REJECT_REVOKE) {
            showCertDetail(R.string.revoke_reject,chipBean);
            chipBean.setState(CertState.REJECT_REVOKE);
            isCertOK = true;
        } else {
            isCertOK = false;
            showNoCert();
        }
    }

    /**
     * Imports the issued certificate on the worker thread, then acts on the main thread after 10
     * ms. A result of 0 re-reads and shows the certificate and broadcasts the write; any other
     * result reports the failure with status "1". An empty certificate returns at once and leaves
     * the current screen as it is.
     */
    private void writeCert(final String cert) {
        if (TextUtils.isEmpty(cert)){
            return ;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final int result = DeviceWrapper.getInstance().importCert(chipBeanType, cert);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            showCertDetail(chipBeanType);
                            notifySafeAccess(context);
                        } else {
                            writeCertToServer(cert,"1");
                        }
                    }
                }, 10);
            }
        };
        chipExecutorService.exe(runnable);
    }

    /**
     * Sends a system-wide broadcast with a fixed action and no extras, so any receiver registered
     * for that action learns that a write succeeded.
     */
    private void notifySafeAccess(Context context) {
        Intent intent = new Intent("com.ralvalor.aircert.write.success");
        context.sendBroadcast(intent);
    }

    /**
     * Re-reads the container after an import. The read runs on the worker and root verification
     * runs on the main thread after 10 ms. The new bean copies its type from the current chipBean,
     * which must already be set. An invalid certificate is shown as out of date. A valid one shows
     * as normal, or as cert_not_in_system when root verification failed. The bean's name is set
     * after rendering has been requested.
     */
    private void showCertDetail(final CryptoDevType cryptoDevType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final CertDetailInfo certDetailInfo = DeviceWrapper.getInstance().readCertFromContainer(cryptoDevType, AppConfig.getInstance().getContainerID(),
                        AppConfig.getInstance().getCertType());
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isVerify = DeviceWrapper.getInstance().verifyCertByRoot(cryptoDevType, AppConfig.getInstance().getContainerID());
                        ChipBean chipBean = new ChipBean();
                        chipBean.setType(CertItemView.this.chipBean.getType());
                        chipBean.setCertDetailInfo(certDetailInfo);
                        chipBean.setIsVerify(isVerify);
                        if(!Util.certIsValid(chipBean.getCertBean())){
                            chipBean.setState(CertState.CERT_OUT_OF_DATE);
                            showCertDetail(R.string.cert_out_of_date,chipBean);
                        }else{
                            chipBean.setState(CertState.SUCCESS);
                            if (chipBean.getState() == CertState.SUCCESS && !chipBean.getIsVerify()) {
                                showCertDetail(R.string.cert_not_in_system, chipBean);
                            } else {
                                showCertDetail(R.string.normal_state_item,chipBean);
                            }
                        }
                        chipBean.setName(getBeanName(chipBeanType));
                    }
                }, 10);
            }
        };
        chipExecutorService.exe(runnable);
    }

    /**
     * Builds the write-failure report on the worker thread: the serial from the certificate, the
     * given status and the current time, with the device signing the info's toString. A Looper is
     * prepared on this thread before the import_cert_fail toast is shown from it. The signed
     * report is then handed to the main thread for upload.
     */
    private void writeCertToServer(final String cert, final String status) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final String sn = DeviceWrapper.getInstance().getSn(chipBeanType, cert);
                Looper.prepare();
                ModuleToast.show(context, R.string.import_cert_fail);

                final WriteFailRequest request = new WriteFailRequest();
                WriteFailInfo info = new WriteFailInfo();
                info.setSn(sn);
                info.setStatus(status);
                info.setTime(System.currentTimeMillis());
                request.setInfo(info);
                final String sign = DeviceWrapper.getInstance().signData(chipBeanType, info.toString());
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A signing error comes back as a string that starts with errorCode; the
                        // text after those nine characters is shown instead, e.g. "errorCode123"
                        // shows "123".
                        if (sign.startsWith("errorCode")){
                            showErrorResponseLayout(sign.substring(9));
                        }else{
                            request.setSign(sign);
                            uploadWriteCertResult(request);
                        }
                    }
                });
            }
        };
        chipExecutorService.exe(runnable);
    }

    /**
     * Reports the failed import. A successful upload still ends in the IMPORT_CERT_FAIL layout,
     * whose retry starts a new application. Transport failures show the status-query failure
     * layout, and server errors go through handleErrorResponse.
     */
    private void uploadWriteCertResult(RequestBody request) {
        certService.uploadWriteCertResult(request, cardID, new HttpResponseCallBack<CommonResponse>() {

            @Override
            public void onOtherException(Exception e) {
                e.printStackTrace();
                showOtherFailLayout(QUERY_CERTINFO_FROM_SERVER,null);
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                showOtherFailLayout(QUERY_CERTINFO_FROM_SERVER,null);
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse commonResponse) {
                ModuleLog.e("上报写卡失败成功： ");
                showOtherFailLayout(IMPORT_CERT_FAIL, "");
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                String errorCode = baseErrorResponse.getErrCode();
                handleErrorResponse(errorCode);
            }

            @Override
            public void dismissDialog() {
            }
        });
    }

    /**
     * Maps the device type to its title string, the same mapping initView uses; a type outside the
     * four falls back to chip_cert.
     */
    private int getBeanName(CryptoDevType type) {
        switch (type) {
            case DEV_TYPE_SdCard:
                return R.string.tf_cert;
            case DEV_TYPE_Chip:
                return R.string.chip_cert;
            case DEV_TYPE_SimKey:
                return R.string.tiemo_cert;
            case DEV_TYPE_Soft:
                return R.string.soft_cert;
        }
        return R.string.chip_cert;
    }

    /**
     * True when the device holds no certificate (local state NO_CERT).
     */
    private boolean hasNoCert() {
        return chipBean.getState() == CertState.NO_CERT;
    }

    /**
     * Client for the status, authentication, application and write-failure calls; each call also
     * sends cardID.
     */
    private CertService certService = new CertService();

    /**
     * Asks the server for the authentication result tied to the stored ID number. When
     * getLiveCompany returns 3, it shows the no-certificate layout. When offline, it shows the
     * authentication failure layout. A saved non-zero check result for this device type also leads
     * to the no-certificate layout. With no stored ID number, it returns without changing the
     * screen.
     */
    private void queryAuthenticationResult() {
        int company = AppConfig.getInstance().getLiveCompany();
        if (company == 3) {
            showNoCert();
            return;
        }
        if (!CommonUtil.isNetworkConnected(context)) {
            showOtherFailLayout(QUERY_AUTHENTICATION_RESULT, null);
            return;
        }
        int checkResult = ShareperencesUtil.getCheckResult(context, chipBeanType.getType());
        if (checkResult != 0) {
            showNoCert();
            return;
        }
        String identityNum = ShareperencesUtil.getIDCardNo(context, chipBean.getType());
        if (TextUtils.isEmpty(identityNum)) {
            return;
        }
        certService.queryAuthenticationResult(identityNum, cardID, new HttpResponseCallBack<CommonResponse>() {
            @Override
            public void onOtherException(Exception e) {
                // A missing card gives a re-apply error with a fixed title and message; any other
                // exception shows the authentication failure layout.
                if (e instanceof CardNotExistException){
                    showErrorResponseLayout("设备不存在","请重新申请",true);
                }else{
                    e.printStackTrace();
                    showOtherFailLayout(QUERY_AUTHENTICATION_RESULT, null);
                }

            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                showOtherFailLayout(QUERY_AUTHENTICATION_RESULT, null);
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse commonResponse) {
                handleAuthResult(commonResponse);
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                String errorCode = baseErrorResponse.getErrCode();
                handleErrorResponse(errorCode);
            }

            @Override
            public void dismissDialog() {
            }
        });
    }

    /**
     * NOT_FOUND_CHECK_INFO_CODE shows the no-certificate layout. NOT_EXIST_INFO_CODE follows the
     * same rule as status result 4. Any other code is turned into text by OkNetError and shown in
     * the single-message error layout, whose retry action then depends on that text.
     */
    private void handleErrorResponse(String errorCode) {
        if (errorCode.equals(OkNetError.NOT_FOUND_CHECK_INFO_CODE)) {
            showNoCert();
        } else if (errorCode.equals(OkNetError.NOT_EXIST_INFO_CODE)) {
            if (hasNoCert()) {
                queryAuthenticationResult();
            } else {
                chipBean.setState(CertState.SERVER_NOCERT);
                showCertDetail(R.string.server_nocert,chipBean);
            }
        } else {
            String msg = OkNetError.handleErrorCodeToMsg(context, errorCode);
            showErrorResponseLayout(msg);
        }
    }

    /**
     * Sends the PKCS#10 request along with device and identity data. When offline, it only shows a
     * toast and leaves the current screen. A p10Req that starts with errorCode is an error, not a
     * request: the rest after those nine characters goes to handleErrorResponse, e.g.
     * "errorCode42" passes "42".
     */
    private void applyCertRequest(String p10Req) {
        if (!CommonUtil.isNetworkConnected(context)) {
            ModuleToast.show(context, R.string.net_disconnected_text);
            return;
        }
        if (p10Req.startsWith("errorCode")) {
            handleErrorResponse(p10Req.substring(9));
            return;
        }

        CertApplyRequest certApplyRequest = new CertApplyRequest();

        ChipInfo chipInfo = new ChipInfo();
        DeviceWrapper deviceWrapper = DeviceWrapper.getInstance();

        // The card type is converted to the server's numbering and sent as a string.
        chipInfo.setCardType(CryptoDevTypeUtil.convertCardType(chipBean.getType()) + "");

        chipInfo.setImei(deviceWrapper.getIMEI());
        String imsi = deviceWrapper.getIMSI();
        if (imsi ==null || imsi.equals("")){
            showErrorResponseLayout(context.getString(R.string.register_fail_reapply),context.getString(R.string.get_imsi_failed),true);
            return ;
        }
        chipInfo.setImsi(deviceWrapper.getIMSI());
        chipInfo.setPhone(ShareperencesUtil.getPhoneNum(context));
        certApplyRequest.setChipInfo(chipInfo);

        MobileInfo mobileInfo = new MobileInfo();
        mobileInfo.setCommType(DeviceUtil.getInstance().getOperator() + "");
        mobileInfo.setTerminalBand(DeviceUtil.getInstance().getBrand());
        //手机设备默认是1
        mobileInfo.setTerminalType("1");
        certApplyRequest.setMobileInfo(mobileInfo);

        // When getLiveCompany returns 3, the saved phone number is sent as the identity number;
        // that same value makes queryAuthenticationResult skip its server call.
        int company = AppConfig.getInstance().getLiveCompany();
        if (company != 3) {
            certApplyRequest.setIdentityNo(ShareperencesUtil.getIDCardNo(context, chipBean.getType()));
        } else {
            certApplyRequest.setIdentityNo(ShareperencesUtil.getPhoneNum(context));
        }

        certApplyRequest.setP10(p10Req);

        certService.applyCert(certApplyRequest, cardID, new HttpResponseCallBack<CertApplyResponse>() {

            @Override
            public void onOtherException(Exception e) {
                e.printStackTrace();
                // The retry on this failure layout resends the same p10Req.
                showOtherFailLayout(APPLY_CERT_REQUEST, p10Req);
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                showOtherFailLayout(APPLY_CERT_REQUEST, p10Req);
            }

            @Override
            public void onSuccessfulResponse(Call call, CertApplyResponse certApplyResponse) {
                // The reply carries the certificate to import; an empty one makes writeCert return
                // without changing the screen.
                String cert = certApplyResponse.getCert();
                writeCert(cert);
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                String errorCode = baseErrorResponse.getErrCode();
                handleErrorResponse(errorCode);
            }

            @Override
            public void dismissDialog() {
            }
        });
    }

    //手机认证结果
    @Subscribe
    public void onPhoneResult(PhoneResult result){
        if (result != null) {
            handlePhoneResult(result);
        }
    }

    /**
     * Only results for this row's device type count. On success, the result string is saved as
     * this type's check result, which queryAuthenticationResult consults later. Results "1" and
     * "2" show a wrong-phone-number error with re-apply, and "0" changes nothing. A non-numeric
     * result makes Integer.parseInt throw.
     */
    private void handlePhoneResult(PhoneResult auth) {
        CryptoDevType type = auth.getType();
        CompareResult result = auth.getResult();
        if (chipBeanType == null || type == null) {
            return;
        }

        if (type.getType() !=  chipBeanType.getType()){
            return;
        }

        if (result.isSuccess()) {
            String ret = result.getResult();
            ShareperencesUtil.saveCheckResult(context,chipBeanType.getType(),Integer.parseInt(ret));
            switch (ret){
                case "0":
                    break;
                case "1":
                case "2":
                    showErrorResponseLayout(context.getString(R.string.register_fail_reapply),context.getString(R.string.phone_number_wrong), true);
                    break;
            }
        }
    }

    @Subscribe
    public void onAuthResult(AuthResult result) {
        if (result == null){
            return ;
        }
        if(result.getObject() == null){
            return ;
        }
        if (!result.getObject().equals(object)){
            return ;
        }
        ModuleLog.e("请求：" + result.getObject() + "\n当前：" + object);
        handleAuthResult(result);
    }

    /**
     * A failure with an empty message shows the register-failure layout. Otherwise the error
     * layout shows the text OkNetError maps from the error code, not the message itself. A
     * successful result is passed on to the other handleAuthResult overload.
     */
    private void handleAuthResult(AuthResult auth) {
        CryptoDevType type = auth.getType();
        CompareResult result = auth.getResult();
        if (chipBeanType == null || type == null) {
            return;
        }

        if (type.getType() != chipBeanType.getType()) {
            return;
        }

        if (result.isSuccess()) {
            handleAuthResult(result);
        } else {
            String message = result.getMessage();
            if (TextUtils.isEmpty(message)){
                showRegisterFail();
            }else {
                showErrorResponseLayout(context.getString(R.string.register_fail_reapply),OkNetError.handleErrorCodeToMsg(context,result.getErrCode()),true);
            }
        }
    }


    /**
     * Saves the result as this type's check result; a non-numeric value makes Integer.parseInt
     * throw. "0" shows the waiting layout. "1" treats the message as the subject DN, then builds
     * and sends a PKCS#10 request. "2" shows a failure, using the server message when there is
     * one. Any other value leaves the spinner from showChecking.
     */
    private void handleAuthResult(CommonResponse result) {
        showChecking();
        String ret = result.getResult();
        ShareperencesUtil.saveCheckResult(context,chipBeanType.getType(),Integer.parseInt(ret));
        //try get p10RequestBC ,apply Cert
        switch (ret) {
            case "0":
                showWaitVerify();
                break;
            case "1":
                String message = result.getMessage();
                getP10RequestBCAndApplyCert(message);
                break;
            case "2":
                message = result.getMessage();
                if (TextUtils.isEmpty(message)) {
                    showRegisterFail();
                } else {
                    showErrorResponseLayout(context.getString(R.string.register_fail_reapply),message,true);
                }
                break;
        }
    }

    /**
     * Generates the PKCS#10 request for dn on the worker thread. After 10 ms on the main thread,
     * an empty result shows device_not_exist with re-apply; otherwise the request goes to
     * applyCertRequest.
     */
    private void getP10RequestBCAndApplyCert(final String dn) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                final String p10RequestBC = PKCS10Utils.getInstance().getP10RequestBC(chipBeanType, dn, true);
                if (TextUtils.isEmpty(p10RequestBC)) {
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showErrorResponseLayout(context.getString(R.string.register_fail_reapply),context.getString(R.string.device_not_exist),true);
                        }
                    }, 10);
                } else {
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyCertRequest(p10RequestBC);
                        }
                    }, 10);
                }
            }
        };
        chipExecutorService.exe(runnable);
    }

    /**
     * Pairs with the register call in the constructor; the owner must call it when the row is
     * discarded so Otto stops delivering events to it.
     */
    public void onDestroy(){
        BusProvider.unRegister(this);
    }
}
