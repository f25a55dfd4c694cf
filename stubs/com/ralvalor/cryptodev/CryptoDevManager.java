// Stand-in for the crypto device SDK's manager: registered drivers, their devices, instances, error texts.
package com.ralvalor.cryptodev;

import android.content.Context;

import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerDriver;

import java.util.ArrayList;
import java.util.List;

public class CryptoDevManager {
    private static final CryptoDevManager INSTANCE = new CryptoDevManager();
    private final List<CryptoDevInfo> devInfos = new ArrayList<>();
    private volatile boolean scanning;
    private Context context;
    private boolean disableSoft;

    public static CryptoDevManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDisableSoft(boolean disableSoft) {
        this.disableSoft = disableSoft;
    }

    public synchronized void registerDriver(ChipManagerDriver driver) {
        scanning = true;
        devInfos.add(driver.scan());
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public synchronized List<CryptoDevInfo> getCryptoDevInfos() {
        List<CryptoDevInfo> list = new ArrayList<>();
        for (CryptoDevInfo info : devInfos) {
            if (!disableSoft || info.getType() != CryptoDevType.DEV_TYPE_Soft) list.add(info);
        }
        return list;
    }

    // The name picks nothing here: every driver has one device, found by its type.
    public CryptoInstance createInstance(String name, CryptoDevType type) {
        for (CryptoDevInfo info : getCryptoDevInfos()) {
            if (info.getType() == type) return new CryptoInstance(info);
        }
        return null;
    }

    public String getErrorText(int code) {
        switch (code) {
            case 0: return "成功";
            case CryptoInstance.ERR_FAIL: return "操作失败";
            case CryptoInstance.ERR_PARAM: return "参数错误";
            case CryptoInstance.ERR_FILE_NOT_FOUND: return "文件不存在";
            case CryptoInstance.ERR_PIN: return "PIN码错误";
            case CryptoInstance.ERR_NOT_LOGIN: return "未校验PIN码";
            case CryptoInstance.ERR_KEY_NOT_FOUND: return "密钥不存在";
            case CryptoInstance.ERR_KEY_MISMATCH: return "证书与密钥不匹配";
            case CryptoInstance.ERR_FILE_EXISTS: return "文件已存在";
            case CryptoInstance.ERR_NO_ROOM: return "文件空间不足";
            default: return "未知错误(" + code + ")";
        }
    }
}
