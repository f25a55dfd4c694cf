/*
 * Wraps a crypto device library so the app can provision certificates and use them on a device
 * chosen by CryptoDevType. Each device operation waits for device scanning to end, creates and
 * opens its own CryptoInstance, does one job and closes it; some helpers open further instances of
 * their own while an outer one is still open. Cert strings are split on '#' into Base64 certs, an
 * optional key pair and a project label, then written or imported into container file ids from
 * FidUtil, and the label goes into a separate device file. Certs read back are parsed as X.509 for
 * details, signature checks against a bundled root, or signing with RSA or SM2. The AppConfig
 * singleton supplies the shared PIN, role, container id, cert count, cert type and CA algorithm
 * that steer most branches.
 */
package com.ralvalor.safeclient.certcreation.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.multichip.param.CertBean;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.bean.CertDetailInfo;
import com.ralvalor.safeclient.certcreation.bean.CertSKF;
import com.ralvalor.safeclient.certcreation.util.FidUtil;
import com.ralvalor.safeclient.certcreation.util.ModuleLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * Singleton entry point for all device access; it holds only the in-use serial, and every device
 * call works on a fresh instance.
 */
public class DeviceWrapper {
    /**
     * Built eagerly at class load, so getInstance normally returns this object and its null check
     * only matters if the field is cleared.
     */
    private static DeviceWrapper DEVICE_WRAPPER = new DeviceWrapper();

    public static DeviceWrapper getInstance() {
        if (DEVICE_WRAPPER == null) {
            DEVICE_WRAPPER = new DeviceWrapper();
        }
        return DEVICE_WRAPPER;
    }

    private DeviceWrapper() {
    }

    /**
     * Holds whatever setInUse last stored, starting empty; within this class it is read only by
     * getInUse and never sent to the device.
     */
    private String certNo = "";

    //设置设备使用序列号
    public void setInUse(String cardNo) {
        certNo = cardNo;
    }

    //获取设备使用序列号
    public String getInUse() {
        return certNo;
    }


    //获取卡ID
    public String getCardID(CryptoDevType type) {
        // Returns null when no instance could be opened; otherwise the card id comes from an
        // opened instance that is closed before returning.
        CryptoInstance context = getCryptoInstance(type);
        if (context == null) {
            return null;
        }

        String ret = context.getCardId();

        context.close();
        return ret;
    }

    //获取手机IMEI号
    public String getIMEI() {
        // Reflection is tried first; the getDeviceId fallback runs only when that gives an empty
        // or null value and READ_PHONE_STATE is granted, so without the permission the empty
        // reflection result is returned.
        Context context = AppConfig.getInstance().getContext();
        String ret = getImeiByReflect(context);
        if (TextUtils.isEmpty(ret)) {
            // 判断是否拥有读取手机信息权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ret = telephonyManager.getDeviceId();
            }
        }

        return ret;
    }

    /**
     * Any reflection failure is turned into an empty string, so callers test with
     * TextUtils.isEmpty rather than catching exceptions.
     */
    private String getImeiByReflect(Context context) {
        String ret = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> cl = tm.getClass();
        Method method;
        try {
            // getDeclaredMethod looks only at the runtime class of the TelephonyManager object,
            // not at methods it inherits, and takes no arguments.
            method = cl.getDeclaredMethod("getImei");
            ret = (String) method.invoke(tm);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            ret = "";
        }

        return ret;
    }


    //获取手机IMSI号
    public String getIMSI() {
        Context context = AppConfig.getInstance().getContext();

        TelephonyManager telephonyManager;
        //获取IMSI号需要读取电话权限，故进行判断
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null rather than throwing when the phone-state permission is missing, before
        // getSubscriberId is reached.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return telephonyManager.getSubscriberId();
    }


    /**
     * 等待设备扫描结束
     */
    private static void scanningDevice() {
        // Polls the manager every 100 ms with no time limit until it reports that scanning has
        // ended; an interrupt is only printed and the loop keeps waiting.
        boolean isScanningDevice = CryptoDevManager.getInstance().isScanning();
        while (isScanningDevice) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isScanningDevice = CryptoDevManager.getInstance().isScanning();
        }
    }

    /**
     * 创建设备实例
     *
     * @param type 设备类型
     */
    protected static CryptoInstance getCryptoInstance(CryptoDevType type) {
        // Waiting for the scan first lets createInstance see the devices found so far.
        scanningDevice();

        CryptoInstance context;
        try {
            // Any exception from createInstance, a null instance or a nonzero open code all give
            // null, so callers see one failure value; a non-null result is already open and the
            // caller must close it.
            context = CryptoDevManager.getInstance().createInstance("ChipManager-key", type);
        } catch (Exception e) {
            return null;
        }

        if (context == null) {
            return null;
        }

        int ret = context.open();
        if (ret != 0) {
            return null;
        }

        return context;
    }

    /**
     * Maps an empty device list to null, so callers need only check for null.
     */
    private List<CryptoDevInfo> getDeviceList() {
        scanningDevice();

        List<CryptoDevInfo> devList = CryptoDevManager.getInstance().getCryptoDevInfos();
        if (devList.size() <= 0) {
            return null;
        }
        return devList;
    }

    /**
     * 获得当前设备的设备信息,返回的Map表以设备的类型作为Key：{Key:设备类型  value:设备信息}
     *
     * @return Map<Integer,CryptoDevInfo>
     */
    public Map<Integer, CryptoDevInfo> getDevInfo() {
        // scanningDevice runs again inside getDeviceList; the second wait returns at once once
        // scanning has ended.
        scanningDevice();

        Map<Integer, CryptoDevInfo> devMap = new HashMap<Integer, CryptoDevInfo>();
        List<CryptoDevInfo> devList = getDeviceList();

        if (devList == null || devList.size() <= 0) {
            return null;
        }

        ModuleLog.e("获取设备列表devList.size() " + devList.size());
        for (CryptoDevInfo devInfo : devList) {
            // The key is the int from getType of the matching constant; a second device of the
            // same type replaces the first, and types outside these four cases are left out of the
            // map.
            switch (devInfo.getType()) {
                case DEV_TYPE_SdCard:
                    devMap.put(CryptoDevType.DEV_TYPE_SdCard.getType(), devInfo);
                    break;
                case DEV_TYPE_Chip:
                    devMap.put(CryptoDevType.DEV_TYPE_Chip.getType(), devInfo);
                    break;
                case DEV_TYPE_SimKey:
                    devMap.put(CryptoDevType.DEV_TYPE_SimKey.getType(), devInfo);
                    break;
                case DEV_TYPE_Soft:
                    devMap.put(CryptoDevType.DEV_TYPE_Soft.getType(), devInfo);
                    break;
            }
        }
        return devMap;
    }

    /**
     * 验证PIN，输入为空时使用配置中的PIN
     */
    public static int verifyPin(CryptoDevType type, String pinInput) {
        // Static and opens its own instance, so calling it from a method that already holds an
        // instance talks to the device through a second one; returns -1 when none opens, otherwise
        // the library's code.
        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return -1;
        }

        AppConfig module = AppConfig.getInstance();

        String pin;
        // An empty input means the PIN stored in AppConfig; a null input throws
        // NullPointerException from isEmpty.
        if (pinInput.isEmpty()) {
            pin = module.getPin();
        } else {
            pin = pinInput;
        }

        // Timing marks bracket only the library call so the log shows its duration.
        com.aircert.util.ModuleLog.time("库验证PIN开始");
        int ret = context.verifyPIN(pin, module.getRole());
        com.aircert.util.ModuleLog.time("库验证PIN结束");
        context.close();

        return ret;
    }

    /**
     * Turns a device return code into the library's error text, used for logging after an import.
     */
    private String errorMsg(int errorCode) {
        return CryptoDevManager.getInstance().getErrorText(errorCode);
    }

    /**
     * 清空容器
     */
    public int clearContainer(CryptoDevType type) {
        // Steps run in order and stop at the first nonzero code: PIN check, container clear, then
        // label-file delete; -1 means no instance, otherwise the last code reached is returned.
        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return -1;
        }


        // Same two-byte file id that writeProjectLabel and createFile use for the project label
        // file.
        byte[] labelFid = new byte[]{0x00,(byte)0x9f};
        int ret;

        AppConfig module = AppConfig.getInstance();

        ret = context.verifyPIN(module.getPin(), module.getRole());
        if (ret == 0) {
            ret = context.clearContainer(
                    module.getRole(),
                    module.getPin(),
                    module.getContainerID());

            if(ret == 0) {
                // The result of this second PIN check through a separate instance is discarded;
                // only deleteFile's code decides the return value.
                verifyPin(type, "");
                ret = context.deleteFile(labelFid);
            }
        }
        context.close();

        return ret;
    }

    /**
     * 写证书
     */
    public int writeCert(CryptoDevType type, String certStr) {

        // Split happens before the device is opened, so the cert bytes are already decoded when
        // writing starts. For "A#B#L" in single mode with the sign type, A goes to fid 0, B to fid
        // 1, then L is written as the label.
        CertSKF certSKF = splitCertStr(type, certStr);

        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return -1;
        }

        // Fid 0 is used for the sign cert and fid 1 for the exchange cert in the later writes.
        byte[][] certFid = FidUtil.getCertFid(AppConfig.getInstance().getContainerID());
        int ret;
        //单证写卡中
        if (AppConfig.getInstance().getCertNum() == AppConfig.SINGLE) {
            // In single mode the exchange cert is also written to fid 0, so only one of these two
            // branches writes, depending on the configured cert type.
            if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1) {
                ret = context.writeCert(certFid[0], certSKF.getSignCert(), certSKF.getSignCert().length);
                ModuleLog.e("写签名证书 = " + ret);
                if (ret != 0) {
                    context.close();
                    return -1;
                }
            }
            if (AppConfig.getInstance().getCertType() == AppConfig.EXCHANGE_CERT) {
                ret = context.writeCert(certFid[0], certSKF.getEnCodeCert(), certSKF.getEnCodeCert().length);
                ModuleLog.e("写交换证书 = " + ret);
                if (ret != 0) {
                    context.close();
                    return -1;
                }
            }
        }

        // A length of 3 is set only for three-piece strings, so this second write to fid 1 happens
        // in any cert-count mode when the input had exactly three parts.
        if(certSKF.getLen() == 3){
            ret = context.writeCert(certFid[1], certSKF.getEnCodeCert(), certSKF.getEnCodeCert().length);
            ModuleLog.e("写交换证书 = " + ret);
            if (ret != 0) {
                context.close();
                return -1;
            }
        }
        // The instance is closed before the label step because writeProjectLabel opens its own
        // instances; any device error earlier is reported only as -1.
        context.close();

        ret = writeProjectLabel(type, certSKF.getProjectLabel());
        ModuleLog.e("写项目标签 = " + ret);
        if (ret != 0) {
            return -1;
        }

        return 0;
    }

    /**
     * 导入证书
     *
     * @param certStr 以#分隔的证书及项目标签
     */
    public  int importCert(CryptoDevType type, String certStr) {

        // Unlike writeCert, this returns the library's own codes from the import and label steps,
        // keeping -1 for no instance or no bean.
        CertSKF certSKF = splitCertStr(type, certStr);
        ModuleLog.e("certSKF= " + certSKF.getLen());
        CertBean certBean = null;
        AppConfig module = AppConfig.getInstance();

        String pin = module.getPin();
        int role = module.getRole();
        int containerNo = module.getContainerID();
        int ret;

        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return -1;
        }

        // A CA algorithm of "1.0" selects the RSA beans, and any other value selects SM2. The RSA
        // branch handles only a cert count of 1, and the SM2 branch handles 1 and 2; any other
        // pairing gives no bean and -1.
        if(module.getCaAlg().equals(AppConfig.CA_ALG_RSA)) {
            switch (AppConfig.getInstance().getCertNum()) {
                case AppConfig.SINGLE:
                    if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1) {
                        certBean = CertBean.createSingleRSASignCert(role, pin, containerNo, certSKF.getSignCert());
                    } else {
                        certBean = CertBean.createSingleRSAExchangeCert(role, pin, containerNo, certSKF.getEnCodeCert());
                    }
             }
        } else {
            switch (AppConfig.getInstance().getCertNum()) {
                case AppConfig.SINGLE:
                    ModuleLog.e("单证写卡");
                    if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1) {
                        certBean = CertBean.createSingleSM2SignCert(role, pin, containerNo, certSKF.getSignCert());
                    } else {
                        certBean = CertBean.createSingleSM2ExchangeCert(role, pin, containerNo, certSKF.getEnCodeCert());
                    }
                    break;
                case AppConfig.DOUBLE_CERT:
                    certBean = CertBean.createDoubleSM2CertSkf(role, pin, containerNo, certSKF.getSignCert(), certSKF.getEnCodeCert(), certSKF.getKeyPair());
                    break;
            }
        }

        // No bean means the configured algorithm and cert count matched no builder; the open
        // instance is closed before -1 is returned.
        if (certBean == null) {
            context.close();
            return -1;
        }
        ModuleLog.e("import cert = " + certBean.toString());
        ret = context.importCert(certBean);
        context.close();
        // Goes through getInstance because errorMsg is an instance method reached through the
        // singleton in the log line.
        ModuleLog.e("import cert = " + ret + "\n" + DeviceWrapper.getInstance().errorMsg(ret));

        if (ret != 0) {
            return ret;
        }

        // The label is written only after a successful import; a label failure returns its code
        // while the imported cert stays on the device.
        int writeProjectLabelRet = writeProjectLabel(type, certSKF.getProjectLabel());
        ModuleLog.e("writeProjectLabelRet = " + writeProjectLabelRet);
        if (writeProjectLabelRet != 0) {
            return writeProjectLabelRet;
        }

        return 0;
    }

    /**
     * Reads nothing from the device: it parses the cert inside the given string and returns its
     * serial in lower-case hex, or an empty string when parsing yields no details.
     */
    public  String getSn(CryptoDevType type, String certStr){
        CertSKF certSKF = splitCertStr(type, certStr);
        String ret = "";
        CertDetailInfo certDetailInfo;
        byte[][] fid = FidUtil.getCertFid(AppConfig.getInstance().getContainerID());
        // A one-element array is passed because readBytesToCert stores it as the cert length; it
        // stays zero here.
        int[] len = new int[1];
        // Cert type 0 or -1 parses the sign cert with the first fid, and any other type parses the
        // exchange cert with the second.
        if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1) {
            certDetailInfo = readBytesToCert(fid[0], certSKF.getSignCert(), len);
        } else {
            certDetailInfo = readBytesToCert(fid[1], certSKF.getEnCodeCert(), len);
        }
        if(certDetailInfo == null){
            return ret;
        }
        ret = certDetailInfo.sn;
        return ret;
    }

    /**
     * Strips CR, LF and the PEM header and footer, then splits on '#'. Two parts give one cert
     * plus label, three give sign cert, exchange cert and label, and four add a key pair before
     * the label; any other count returns a CertSKF with nothing set.
     */
    private CertSKF splitCertStr(CryptoDevType type, String certStr){
        CertSKF certSKF = null;
        // Empty input returns null instead of an object; a null string throws on equals.
        if (certStr.equals("") || certStr.length() <= 0) {
            return certSKF;
        }
        certStr = certStr.replaceAll("\r", "");
        certStr = certStr.replaceAll("\n", "");
        certStr = certStr.replaceAll("-----BEGIN CERTIFICATE-----", "");
        certStr = certStr.replaceAll("-----END CERTIFICATE-----", "");

        // String.split drops trailing empty parts, so "A#" yields one piece and matches no case,
        // while "A##L" yields three pieces with an empty middle, which leaves the exchange cert
        // unset.
        String[] pieces = certStr.split("#");
        certSKF = new CertSKF();
        switch (pieces.length){
            case 2:
                if(!TextUtils.isEmpty(pieces[0])) {
                    // In the two-part case a cert type that is neither sign, -1 nor exchange
                    // leaves both cert fields empty while the label and length are still set.
                    if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1) {
                        certSKF.setSignCert(Base64.decode(pieces[0].getBytes()));
                    } else if (AppConfig.getInstance().getCertType() == AppConfig.EXCHANGE_CERT) {
                        certSKF.setEnCodeCert(Base64.decode(pieces[0].getBytes()));
                    }
                }
                if(!TextUtils.isEmpty(pieces[1])) {
                    certSKF.setProjectLabel(pieces[1]);
                }
                //单证
                certSKF.setLen(2);
                break;
            case 3:
                //双证
                if(!TextUtils.isEmpty(pieces[0])) {
                    certSKF.setSignCert(Base64.decode(pieces[0].getBytes()));
                }
                if(!TextUtils.isEmpty(pieces[1])) {
                    certSKF.setEnCodeCert(Base64.decode(pieces[1].getBytes()));
                }
                if(!TextUtils.isEmpty(pieces[2])) {
                    certSKF.setProjectLabel(pieces[2]);
                }
                certSKF.setLen(3);
                break;
            case 4:
                if(!TextUtils.isEmpty(pieces[0])) {
                    certSKF.setSignCert(Base64.decode(pieces[0].getBytes()));
                }
                if(!TextUtils.isEmpty(pieces[1])) {
                    certSKF.setEnCodeCert(Base64.decode(pieces[1].getBytes()));
                }
                if(!TextUtils.isEmpty(pieces[2])) {
                    certSKF.setKeyPair(Base64.decode(pieces[2].getBytes()));
                }
                if(!TextUtils.isEmpty(pieces[3])) {
                    certSKF.setProjectLabel(pieces[3]);
                }
                certSKF.setLen(4);
                break;
        }
        return certSKF;
    }

    /**
     * 写项目标签
     *
     * @param labStr 项目标签
     */
    private  int writeProjectLabel(CryptoDevType type, String labStr) {
        // Returns -1 when no instance opens or when createFile gives a code other than 0 or -23;
        // otherwise the writeFile code is returned.
        int ret = -1;
        int createRet;
        byte[] labelFid = new byte[]{0x00,(byte)0x9f};


        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return -1;
        }

        // getBytes uses the platform default charset, and a null label throws here after the
        // instance has been opened.
        byte[] labStrBytes = labStr.getBytes();
        // createFile opens a second instance while this one is still open, and closes it before
        // the write below.
        createRet = createFile(type);
        if(createRet == 0 || createRet == -23) {
            // Writes from offset 0 with the length argument fixed at 64 whatever the label's byte
            // count.
            ret = context.writeFile(labelFid, 0, 64, labStrBytes);
            ModuleLog.e("写标签结果：= " + ret);
        }
        context.close();
        return ret;
    }

    private  int createFile(CryptoDevType type){
        byte[] labelFid = new byte[]{0x00,(byte)0x9f};
        // The label file is set up with read and write access bytes, a room of 512, type 1 and the
        // shared label fid before being created on the device.
        XDJA_FILE file = new XDJA_FILE();
        file.read_Acl = (byte) 0xF1;
        file.write_Acl = (byte) 0xF1;
        file.room = 512;
        file.type = 0x01;
        file.id = labelFid;

        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return -1;
        }

        int ret = context.createFile(file);
        context.close();

        return ret;
    }



    /**
     * 从容器中读取证书
     */
    public CertDetailInfo readCertFromContainer(CryptoDevType type, int containerNo, int certType) {
        // certType -1 tries fid 0 and falls back to fid 1 only when the first read or parse gives
        // null; 0 and 1 pick one fid directly, and other values pass a null fid on.
        CertDetailInfo certDetailInfo;
        byte[][] certFid = FidUtil.getCertFid(containerNo);
        if (certType == -1) {
            certDetailInfo = readCertFromFid(type, certFid[0]);
            if (certDetailInfo == null) {
                certDetailInfo = readCertFromFid(type, certFid[1]);
            }
        } else {
            byte[] fid = null;
            if (certType == 0) {
                fid = certFid[0];
            } else if (certType == 1) {
                fid = certFid[1];
            }

            certDetailInfo = readCertFromFid(type, fid);
        }

        return certDetailInfo;
    }

    private  CertDetailInfo readCertFromFid(CryptoDevType type, byte[] fid) {
        // A 2048-byte buffer is handed to the device read; the length it reports is kept in
        // certLen and stored with the details.
        byte[] certBuf = new byte[2048];
        int[] certLen = new int[1];
        byte[] certBytes;

        certBytes = readCertBytes(type, fid, certBuf,certLen);
        if (certBytes == null) {
            return null;
        }

        return readBytesToCert(fid, certBuf, certLen);
    }

    /**
     * On success returns the same array the caller passed in, now filled by the device; null means
     * no instance or a nonzero read code.
     */
    public byte[] readCertBytes(CryptoDevType type, byte fid[], byte certBuf[], int[] certLen) {
        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return null;
        }

        int ret = context.readCert(fid, certBuf, certLen);

        context.close();
        if (ret != 0) {
            return null;
        }

        return certBuf;
    }

    /**
     * Empty fid, buffer or length arrays give null before parsing; parsing errors are printed and
     * also give null.
     */
    private  CertDetailInfo readBytesToCert(byte[] fid, byte[] certBuf, int[] certLen) {
        if(fid.length == 0 || certBuf.length == 0 || certLen.length == 0){
            return null;
        }
        try {
            SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy.MM.dd");
            SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            InputStream bin = new ByteArrayInputStream(certBuf);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The default X.509 factory reads one certificate from the start of the buffer; the
            // reported length is not used to trim it.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bin);

            CertDetailInfo certDetailInfo = new CertDetailInfo();

            // Both issuer fields and both subject fields receive full distinguished-name strings
            // from two APIs; no single attribute such as the common name is pulled out.
            certDetailInfo.issuerOrg = cert.getIssuerX500Principal().getName();
            certDetailInfo.issuerCn = cert.getIssuerDN().getName();
            certDetailInfo.subjectOrg = cert.getSubjectX500Principal().getName();
            certDetailInfo.subjectCn = cert.getSubjectDN().getName();

            certDetailInfo.alg = cert.getSigAlgName();
            certDetailInfo.ver = cert.getVersion();
            // Copies the first two bytes of the fid into certId, so a fid shorter than two bytes
            // throws ArrayIndexOutOfBoundsException, which is not caught here.
            System.arraycopy(fid, 0, certDetailInfo.certId, 0, 2);
            // Joins the two validity dates, each as yyyy.MM.dd, with " - ".
            certDetailInfo.indate = formatter.format(cert.getNotBefore()) + " - " + formatter.format(cert.getNotAfter());
            certDetailInfo.notBefore = cert.getNotBefore();
            certDetailInfo.notAfter = cert.getNotAfter();
            // Hex form of the serial without padding, so a serial of 255 becomes "ff".
            certDetailInfo.sn = cert.getSerialNumber().toString(16);
            // Stores the caller's array itself, so later writes to it show up in these details.
            certDetailInfo.certLen = certLen;

            bin.close();
            return certDetailInfo;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 签名数据
     */
    public String signData(CryptoDevType type, String signInfo) {
        // Returns null for empty input, a string starting with "errorCode" when the PIN check
        // fails, or the Base64 signature when signing returns 0.
        int ret;
        if (signInfo.equals("")) return null;

        // Fixed key file ids: the first pair holds the sign key pair and the second the exchange
        // key pair, chosen below by cert type.
        byte[] signPubFid = new byte[]{0x00, 0x2D};
        byte[] signPriFid = new byte[]{0x00, 0x2E};
        byte[] exchangePubFid = new byte[]{0x00, 0x2A};
        byte[] exchangePriFid = new byte[]{0x00, 0x2B};
        int[] signDataLen = new int[1];
        byte[] signData;
        byte[] certInfoBytes = signInfo.getBytes();
        String base64SignData;
        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            ModuleLog.e("待签名信息 cryptoInstance = null");
            return null;
        }

        AppConfig module = AppConfig.getInstance();

        // verifyPin opens its own instance while this one stays open, and its code decides whether
        // signing goes ahead.
        ret = verifyPin(type, "");
        if (ret != 0) {
            context.close();
            return "errorCode" + CryptoDevManager.getInstance().getErrorText(ret);
        }
        if (module.getCaAlg().equals(AppConfig.CA_ALG_RSA)) {
            // RSA signatures use a 256-byte buffer and the key length constant from AppConfig; the
            // SM2 branch uses 64 bytes.
            signData = new byte[256];
            if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1) {
                ret = context.RSASign(AppConfig.RSA_KEY_LEN_1024, signPriFid, 1, certInfoBytes, certInfoBytes.length,
                        signData, signDataLen);
            } else if (AppConfig.getInstance().getCertType() == AppConfig.EXCHANGE_CERT){
                ret = context.RSASign(AppConfig.RSA_KEY_LEN_1024, exchangePriFid, 1, certInfoBytes, certInfoBytes.length,
                        signData, signDataLen);
            }
        } else {
            signData = new byte[64];

            if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1) {

                ret = context.SM2Sign(
                        signPubFid,
                        signPriFid,
                        1,
                        certInfoBytes,
                        certInfoBytes.length,
                        signData,
                        signDataLen);
            } else if (AppConfig.getInstance().getCertType() == AppConfig.EXCHANGE_CERT){
                ret = context.SM2Sign(
                        exchangePubFid,
                        exchangePriFid,
                        1,
                        certInfoBytes,
                        certInfoBytes.length,
                        signData,
                        signDataLen);
            }
        }
        context.close();

        // With a cert type other than sign, -1 or exchange no signing call runs, so ret stays 0
        // from the PIN check and the length stays 0, giving an empty Base64 string.
        byte[] data = new byte[signDataLen[0]];
        System.arraycopy(signData, 0, data, 0, data.length);
        if (ret == 0) {
            base64SignData = new String(Base64.encode(data));
        } else {
            base64SignData = null;
        }


        return base64SignData;
    }

    public  boolean verifyCertByRoot(CryptoDevType type, int containerNo) {
        // Replaces any provider named "BC" in the process-wide Security list with this new
        // instance, so the change affects all later lookups by that name.
        BouncyCastleProvider provider = new BouncyCastleProvider();
        Security.removeProvider("BC");
        Security.addProvider(provider);

        // The device cert comes from the fid picked by the configured cert type; the root comes
        // from the asset "root.cer".
        X509Certificate cert = getX509Certificate(readCertFromType(type, containerNo), provider);
        X509Certificate root = getX509Certificate(readRootCertFromAssets("root.cer"), provider);

        if (cert == null || root == null) return false;
        //验证证书是否是指定的证书签发的，即是否信任该CA
        Principal principalIssuer = cert.getIssuerDN();
        Principal principalSubject = root.getSubjectDN();
        // The signature is checked only when the cert's issuer DN equals the root's subject DN;
        // any mismatch or verify exception gives false.
        if (principalIssuer.equals(principalSubject)) {
            try {
                cert.verify(root.getPublicKey());
                return true;
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (SignatureException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A null stream gives null; the stream is closed after a successful parse, and parse or IO
     * errors are printed and give null.
     */
    public X509Certificate getX509Certificate(InputStream is, BouncyCastleProvider provider) {
        if (is == null) return null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", provider);
            X509Certificate certificate = (X509Certificate) cf.generateCertificate(is);

            is.close();
            return certificate;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //加载证书
    private  InputStream readRootCertFromAssets(String fileName) {
        // The opened asset stream belongs to the caller; getX509Certificate closes it after a
        // successful parse.
        Context context = AppConfig.getInstance().getContext();
        AssetManager assetManager = context.getAssets();
        InputStream caInput = null;
        try {
            caInput = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return caInput;
    }

    /**
     * Unlike readCertBytes, the fid is chosen by the configured cert type; any other type leaves
     * ret at -1 and returns null.
     */
    private  InputStream readCertFromType(CryptoDevType type, int containerNo) {
        byte[][] fid = FidUtil.getCertFid(containerNo);
        InputStream certBuf;
        int ret = -1;
        byte[] certBytes = new byte[2048];
        int[] certLen = new int[1];
        CryptoInstance context = getCryptoInstance(type);

        if (context == null) {
            return null;
        }

        if (AppConfig.getInstance().getCertType() == AppConfig.SIGN_CERT || AppConfig.getInstance().getCertType() == -1)
            ret = context.readCert(fid[0], certBytes, certLen);
        else if (AppConfig.getInstance().getCertType() == AppConfig.EXCHANGE_CERT)
            ret = context.readCert(fid[1], certBytes, certLen);

        context.close();
        if (ret == 0) {
            // The stream wraps the whole 2048-byte buffer; the length reported by the device is
            // not applied.
            certBuf = new ByteArrayInputStream(certBytes);
        } else {
            certBuf = null;
        }
        return certBuf;
    }
}
