/*
 * Shows the crypto devices reported by DeviceWrapper as certificate items in a swipe-refreshable
 * RecyclerView, and runs the runtime permission flows around that list. On the first resume it
 * checks the camera, storage and phone-state permissions. It then either loads the list or shows a
 * dialog that leads to an aspect-driven permission request. Later resumes reload the list unless
 * the adapter's refresh flag asks to skip one pass. A separate flow starts from a
 * RequestPhonePermission bus event, keeps the card type and ID in fields, and once the permission
 * is granted posts a PhonePermissionResult whose handler opens the phone-info screen. The flows
 * share type, isResumeExe and the adapter's refresh flag with the lifecycle callbacks, so the
 * order of calls matters.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.aircert.dialog.BindIdentifyDialog;
import com.aircert.dialog.SinglePermissionDialog;
import com.aircert.util.HTMLText;
import com.alibaba.android.arouter.launcher.ARouter;
import com.squareup.otto.Subscribe;
import com.ralvalor.aspectjmodule.annotation.XdjaPermission;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.FeatureConfig;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.adapter.RecyclerViewAdapter;
import com.ralvalor.safeclient.certcreation.bean.CertItemBean;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.event.PhonePermissionResult;
import com.ralvalor.safeclient.certcreation.event.QueryFinishEvent;
import com.ralvalor.safeclient.certcreation.event.RequestPhonePermission;
import com.ralvalor.safeclient.certcreation.service.CertService;
import com.ralvalor.safeclient.certcreation.util.CryptoDevTypeUtil;
import com.ralvalor.safeclient.certcreation.util.ModuleLog;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;
import com.ralvalor.safeclient.certcreation.util.ShareperencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CertViewActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipe;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewAdapter recyclerViewAdapter;

    private boolean isFirstStart = true;

    public static final String TAG = "CertViewActivity";

    /**
     * Only the first resume checks this set. It holds the same three permissions that the
     * annotation on checkoutPermission requests, so a grant from that request passes this check.
     */
    private String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * A value of -1 means no phone-permission request is pending. The delayed permission handler
     * uses it to tell the startup request apart from one started by requestPhonePermission.
     */
    private int type = -1;
    /**
     * Card ID from the last RequestPhonePermission event. applyCert saves it and passes it as
     * cardNum, and nothing here clears it afterwards.
     */
    private String cardID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_view);
        setToolbarRightBtn(R.drawable.settings, this);
        initView();
        updateApp();

        ModuleLog.d(TAG, toString());
    }

    private void updateApp() {
    }

    @Override
    protected int getToolbarType() {
        return 1;
    }

    protected int getTitleRes() {
        return R.string.cert_view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isResumeExe is false between a permission result and its delayed handler. That stops
        // this resume from loading the list before the handler, or as well as it.
        if (!isResumeExe) {
            return;
        }
        // Only the first resume checks permissions, and a denial shows the explanation dialog.
        // Later resumes reload directly with no check.
        if (isFirstStart) {
            isFirstStart = false;
            if (checkValidPermission(permissions)) {
                getCertAndShow();
            } else {
                showInvalidPermissionDialog();
            }
        } else {
            getCertAndShow();
        }
    }

    /**
     * Returns false at the first permission that is not granted. With no arguments it returns
     * true.
     */
    private boolean checkValidPermission(String... permissions) {
        for (String permission : permissions) {
            int ret = ContextCompat.checkSelfPermission(CertViewActivity.this, permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 权限回调处理完成之前 跳过onResume中的加载
    private boolean isResumeExe = true;

    private void getCertAndShow() {
        // 界面重新初始化是不需要再次加载证书列表信息 只有从详情界面或者申请证书界面返回才需要重新
        if (recyclerViewAdapter != null && !recyclerViewAdapter.getIsRefresh()) {
            // 此标志位在跳转申请证书界面之前被置为false

            recyclerViewAdapter.setIsRefresh(true);
            return;
        }
        // The list is rebuilt from scratch: the adapter is cleared and refilled from
        // DeviceWrapper. An empty result hides the swipe list and shows the no-chip layout
        // instead. The adapter and swipe used here are created in initView during onCreate, which
        // runs before any resume.
        noChip = findViewById(R.id.no_chip);
        recyclerViewAdapter.clear();
        certItemBeans = getCertItemBeans();
        if (certItemBeans == null || certItemBeans.size() == 0) {
            swipe.setVisibility(View.GONE);
            noChip.setVisibility(View.VISIBLE);
        } else {
            swipe.setVisibility(View.VISIBLE);
            noChip.setVisibility(View.GONE);
            recyclerViewAdapter.addAll(certItemBeans);
        }
    }


    /**
     * On 6.0 and above the result arrives in onRequestPermissionsResult while type is still -1, so
     * the list is loaded there.
     */
    @XdjaPermission(permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE})
    private void checkoutPermission() {
        // android 6.0及以上版本由切面申请权限 在权限回调中进行getCertAndShow操作
        // 低于android 6.0 的版本此处直接 getCertAndShow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getCertAndShow();
        }
    }

    SinglePermissionDialog dialog;

    private void showInvalidPermissionDialog() {
        // Collects only the permissions still missing, each as its own string, and formats them
        // into one message. For example, if only storage is denied, the message contains just
        // item2.
        List<String> permissionString = new ArrayList<>();
        //未授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionString.add(getString(R.string.verify_permission_content_item1));
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionString.add(getString(R.string.verify_permission_content_item2));
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionString.add(getString(R.string.verify_permission_content_item3));
        }

        String permissionText = HTMLText.formatPermissionText(this, permissionString);

        final BindIdentifyDialog bindIdentifyDialog = new BindIdentifyDialog(context);
        bindIdentifyDialog.setTitle(R.string.verify_permission_title);
        bindIdentifyDialog.setMessage(permissionText);
        bindIdentifyDialog.setModel(2);
        bindIdentifyDialog.setNegativeButtonText(R.string.cancel);//取消
        bindIdentifyDialog.setPositiveButtonText(R.string.ok);
        // The dialog can't be closed by back or an outside touch. The user must confirm, which
        // starts the permission request, or cancel, which finishes the activity.
        bindIdentifyDialog.setCancelable(false);
        bindIdentifyDialog.setCanceledOnTouchOutside(false);
        bindIdentifyDialog.show();
        bindIdentifyDialog.setClickListener(new BindIdentifyDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                bindIdentifyDialog.dismiss();
                // 申请权限
                checkoutPermission();
            }

            @Override
            public void doCancel() {
                bindIdentifyDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Starts the phone flow. The event's type and cardID go into fields because the permission
     * result arrives later in a separate callback that needs them.
     */
    @Subscribe
    public void requestPhonePermission(RequestPhonePermission requestPhonePermission) {
        ModuleLog.d("3收到请求准备申请电话权限：" + this.toString());
        type = requestPhonePermission.type;
        cardID = requestPhonePermission.cardID;
        requestPhonePermission();
    }

    /**
     * On 6.0 and above the result reaches onRequestPermissionsResult with type no longer -1. A
     * grant then leads to sendPhonePermissionResult and a denial to showNoPhonePermissionDialog.
     */
    @XdjaPermission(permissions = {Manifest.permission.READ_PHONE_STATE})
    private void requestPhonePermission() {
        // 低于android 6.0 的版本直接发送结果 其余在权限回调中处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sendPhonePermissionResult();
        }
    }

    /**
     * Posts the stored type on the bus and then clears it. A later permission callback is then
     * treated as the startup one again.
     */
    private void sendPhonePermissionResult() {
        ModuleLog.d("5电话权限允许结果发送：" + this.toString());
        OttoUtil.postPhonePermissionResult(type);
        this.type = -1;
    }

    /**
     * Passes the type from the posted result to applyCert, while the card ID still comes from the
     * cardID field.
     */
    @Subscribe
    public void onPhonePermission(PhonePermissionResult phonePermissionResult) {
        // 申请接口之前需要去判断当前界面是否已经存在
        applyCert(phonePermissionResult.type);
    }

    private void applyCert(final int cardType) {
        // 当前最顶层的activity可能不是此界面 避免重复启动申请界面
        String topActivity = getTopActivity(context);
        // Matches a substring of the top activity's component string, so any component whose name
        // contains PhoneInputActivity counts as already open.
        if (topActivity.contains("PhoneInputActivity")) {
            ModuleLog.d("界面已存在，放弃");
        } else {
            ModuleLog.d("7可以启动新界面：" + this.toString());
            String imsi = DeviceWrapper.getInstance().getIMSI();
            // A null or empty IMSI stops here with a message. This happens before the type or card
            // ID is saved and before the refresh flag is cleared. This dialog is a local one,
            // separate from the dialog field.
            if (imsi == null || imsi.equals("")) {
                SinglePermissionDialog dialog = new SinglePermissionDialog();
                dialog.build(context, context.getString(R.string.get_imsi_failed));
                dialog.show();
                return;
            }
            ShareperencesUtil.saveCurrentDevType(context, cardType);
            ShareperencesUtil.saveDevCardID(context, cardID);
            if (recyclerViewAdapter != null) recyclerViewAdapter.setIsRefresh(false);  // 返回本界面时跳过一次列表刷新
            // The card type is converted with CryptoDevTypeUtil.formatType before it is passed,
            // and the card number is the stored cardID.
            ARouter.getInstance().build(ActivityPath.ACTIVITY_PHONE_INFO)
                    .withSerializable("cardType", CryptoDevTypeUtil.formatType(cardType))
                    .withString("cardNum", cardID).navigation(context);
            com.aircert.util.ModuleLog.time("准备启动");
        }
    }

    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task. Its top activity's component is returned as a string.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

        if (runningTaskInfos != null)
            return runningTaskInfos.get(0).topActivity.toString();
        else
            return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recyclerViewAdapter != null) recyclerViewAdapter.destroy();
    }

    private LinearLayout noChip;
    private List<CertItemBean> certItemBeans = null;

    /**
     * Builds one bean per device entry. The key picks the CryptoDevType by matching each type's
     * number, and a key that matches none of the four still adds a bean with its device info but
     * without setType. A null or empty map gives an empty list.
     */
    private List<CertItemBean> getCertItemBeans() {
        List<CertItemBean> certItemBeans = new ArrayList<>();
        Map<Integer, CryptoDevInfo> map = DeviceWrapper.getInstance().getDevInfo();
        if (map == null || map.size() == 0) return certItemBeans;
        for (Map.Entry<Integer, CryptoDevInfo> entry : map.entrySet()) {
            CertItemBean certItemBean = new CertItemBean();
            // 按设备类型设置证书项类型
            if (entry.getKey() == CryptoDevType.DEV_TYPE_SdCard.getType()) {
                certItemBean.setType(CryptoDevType.DEV_TYPE_SdCard);
            } else if (entry.getKey() == CryptoDevType.DEV_TYPE_SimKey.getType()) {
                certItemBean.setType(CryptoDevType.DEV_TYPE_SimKey);
            } else if (entry.getKey() == CryptoDevType.DEV_TYPE_Soft.getType()) {
                certItemBean.setType(CryptoDevType.DEV_TYPE_Soft);
            } else if (entry.getKey() == CryptoDevType.DEV_TYPE_Chip.getType()) {
                certItemBean.setType(CryptoDevType.DEV_TYPE_Chip);
            }
            certItemBean.setCryptoDevInfo(entry.getValue());
            certItemBeans.add(certItemBean);
        }
        return certItemBeans;
    }

    private void initView() {
        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToRefresh();
            }
        });
        // Pull-to-refresh is enabled unless FeatureConfig disables it. The spinner it starts is
        // stopped in handleQueryFinished.
        swipe.setEnabled(!FeatureConfig.getInstance().isDisablePullToRefresh());
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false); // 垂直排列，正向顺序存储
        recyclerViewAdapter = new RecyclerViewAdapter(this, toString());
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);
        // The settings button's visibility follows the same isHideSetting flag that onClick checks
        // again.
        if (hideSettings()) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
        }
    }


    private void pullToRefresh() {
        recyclerViewAdapter.refresh();
    }

    boolean hideSettings() {
        return FeatureConfig.getInstance().isHideSetting();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            // The flag is checked again on click, so the about screen stays closed while settings
            // are hidden, whatever the button's visibility.
            if (FeatureConfig.getInstance().isHideSetting()) return;
            Intent i = new Intent();
            i.setClass(CertViewActivity.this, AboutActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModuleLog.d("权限回调");
        // Counts as granted only if every entry is PERMISSION_GRANTED. For example, [granted,
        // denied] gives false, and an empty array leaves isGrant false.
        boolean isGrant = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isGrant = false;
                break;
            }
            isGrant = true;
        }
        onRequestPermissionsResult(isGrant);
    }

    private void onRequestPermissionsResult(final boolean isGrant) {
        // isResumeExe goes false at once and back to true in the delayed runnable. The onResume
        // that follows the system permission dialog then returns early, so only this handler
        // decides whether to load the list, post the phone result or show the denial dialog.
        isResumeExe = false;
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                isResumeExe = true;
                if (type == -1) {
                    // 说明是启动初始化权限
                    getCertAndShow();
                } else if (isGrant) {
                    sendPhonePermissionResult();
                } else {
                    showNoPhonePermissionDialog();
                }
            }
        }, 10); // 延时目的是为了延迟 onResume方法的执行 本质是保证先走onRequestPermissionsResult再走onResume
    }

    public void showNoPhonePermissionDialog() {
        // Creates the dialog once and reuses it on later denials.
        if (dialog == null) {
            initNoPermissionDialog();
        }
        dialog.show();
    }

    private void initNoPermissionDialog() {
        dialog = new SinglePermissionDialog();
        dialog.build(CertViewActivity.this, 0);
    }

    private void gotoSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Paths that call finish also call cancelAll on a new CertService, including the cancel
        // button of the permission dialog and the default back handling.
        super.finish();
        CertService certService = new CertService();
        certService.cancelAll();
    }

    long last;
    /**
     * Static, so the timestamp is shared by every instance of this activity within the process.
     */
    public static long lastClickTime;

    @Override
    public void onBackPressed() {
        // When FeatureConfig disables double-press exit, a single back press uses the default
        // handling.
        if (FeatureConfig.getInstance().isDisableDoubleClickToExit()) {
            super.onBackPressed();
            return;
        }
        // The first press records the time and shows a hint, and a second press within 1000 ms
        // exits. For example, presses at 0 and 700 ms exit. Presses at 0 and 1500 ms show the hint
        // again and restart the window from 1500.
        if (lastClickTime == 0L) {
            lastClickTime = System.currentTimeMillis();
            ModuleToast.show(this, R.string.click_one_more);
        } else {
            long current = System.currentTimeMillis();
            if ((current - lastClickTime) < 1000L) {
                super.onBackPressed();
            } else {
                ModuleToast.show(this, R.string.click_one_more);
            }
            lastClickTime = current;
        }
    }

    /**
     * Stops the refresh spinner whenever a QueryFinishEvent arrives, whether or not a pull started
     * it.
     */
    @Subscribe
    public void handleQueryFinished(QueryFinishEvent event) {
        swipe.setRefreshing(false);
    }
}
