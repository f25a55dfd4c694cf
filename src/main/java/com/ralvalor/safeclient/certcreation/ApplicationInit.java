/*
 * Runs one-time setup for the component's libraries at application start and then loads the shared
 * AppConfig. start calls each step in a fixed order: context holder, DBFlow database, image
 * compression and caching, routing, the crypto device driver, face SDK model files, configuration,
 * and last the HTTP client. DBFlow must be initialized before initConfig, because initConfig
 * queries a table through SQLite. Face model extraction may still be running on a background
 * thread when start returns.
 */
package com.ralvalor.safeclient.certcreation;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.libproject.util.FileUtil;

import com.aircert.ApplicationContext;
import com.alibaba.android.arouter.launcher.ARouter;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.cert_creationGeneratedDatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerDriver;
import com.ralvalor.safeclient.certcreation.cache.ImageCache;
import com.ralvalor.safeclient.certcreation.databases.DatabaseManager;
import com.ralvalor.safeclient.certcreation.databases.ServerSettingConfig;
import com.ralvalor.safeclient.certcreation.service.HttpClientHelper;
import com.ralvalor.safeclient.certcreation.util.Util;
import com.zxy.tiny.Tiny;

import java.io.File;
import java.io.IOException;

/**
 * 组件初始化（不含app层）
 */

public class ApplicationInit {
    public static void start(Application application) {
        //初始化ApplicationContext
        ApplicationContext.setContext(application);
        //初始化Dbflow
        FlowManager.init(new FlowConfig.Builder(application)
                .addDatabaseHolder(cert_creationGeneratedDatabaseHolder.class)
                .build());
        Tiny.getInstance().init(application);
        //初始化ARouter
        ARouter.init(application);

        //初始化图片缓存
        ImageCache.init(application);

        initCryptoDev(application);

        initFaceSDK(application);

        initConfig(application);

        HttpClientHelper.initOkHttpClient();
    }

    private static void initCryptoDev(Context context){

        CryptoDevManager cryptoDevManager = CryptoDevManager.getInstance();

        cryptoDevManager.setContext(context);


        try {
            // A failure to register the driver is only printed; startup goes on and setDisableSoft
            // below still runs.
            cryptoDevManager.registerDriver(new ChipManagerDriver());
        } catch (Exception e) {
            e.printStackTrace();
        }

        cryptoDevManager.setDisableSoft(true);

    }

    private static void initFaceSDK(Context context){
        //身份云视SDK初始化
        //模型文件放在应用私有files目录下的modules中
        File modulesDir = new File(context.getFilesDir(), "modules");
        String modulesPath = modulesDir.getAbsolutePath();

        StringBuilder pFaceDetectFile = new StringBuilder(modulesPath); //人脸检测模型
        pFaceDetectFile.append(File.separator).append("faceDetector_2_4.mdl");
        StringBuilder pFaceKeyPtFile = new StringBuilder(modulesPath);// 关键点检测模型
        pFaceKeyPtFile.append(File.separator).append("keypt_detect_model_sdm_9pts.bin");

        StringBuilder pFaceKeyPtTrackFile = new StringBuilder(modulesPath); //跟踪模型
        pFaceKeyPtTrackFile.append(File.separator).append("keypt_track_model_sdm_9pts.bin");
        StringBuilder pFaceQualityFile = new StringBuilder(modulesPath);// 质量评价模型
        pFaceQualityFile.append(File.separator).append("facequality_4_1.bin");

        StringBuilder pFaceLivenessFile= new StringBuilder(modulesPath);// 活体和反措模型
        pFaceLivenessFile.append(File.separator).append("liveness171120.bin");

        boolean isExist   = false;
        // All five model files must be present; if any one is missing, the whole archive is
        // extracted again rather than just the missing file.
        if (modulesDir.exists() &&
                new File(pFaceDetectFile.toString()).exists() &&
                new File(pFaceKeyPtFile.toString()).exists()  &&
                new File(pFaceKeyPtTrackFile.toString()).exists() &&
                new File(pFaceQualityFile.toString()).exists() &&
                new File(pFaceLivenessFile.toString()).exists()){
            isExist   = true;
        }
        if (!isExist) {
            //模型不全时从assets解压
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    boolean initStage = false;
                    String dataDirPath = context.getFilesDir().getAbsolutePath();
                    try {
                        // Copies modules.zip from assets into the files directory, then unzips it
                        // there; setModulePath runs only if both steps succeed.
                        FileUtil.assetsDataToDest(context, "modules.zip", dataDirPath
                                + File.separator + "modules.zip");
                        FileUtil.unZipFolder(dataDirPath + File.separator
                                + "modules.zip", dataDirPath);
                        CloudwalkSDK.getInstance().setModulePath(
                                dataDirPath + File.separator + "modules");
                        initStage = true;
                    } catch (IOException e) {
                        initStage = false;
                    } catch (RuntimeException e) {
                        initStage = false;
                    } catch (Exception e) {
                        initStage = false;
                    } finally {
                        // The copied archive is removed in either case, so it does not stay in the
                        // files directory after a run.
                        File zipFile = new File(dataDirPath + File.separator
                                + "modules.zip");
                        if (zipFile.exists()) {
                            FileUtil.deleteFile(zipFile);
                        }

                        // After a failure the partial modules directory is deleted, so the next
                        // launch fails the existence check and extracts from scratch.
                        if (!initStage) {
                            File modulesFile = new File(dataDirPath
                                    + File.separator + "modules");
                            if (modulesFile.exists()) {
                                FileUtil.deleteFile(modulesFile);
                            }
                        }

                    }
                }
            });
        }else {
            // All files are present, so the path is set at once on this thread; any exception from
            // the SDK is ignored and startup continues.
            try {
                CloudwalkSDK.getInstance().setModulePath(context.getFilesDir().getAbsolutePath() + File.separator + "modules");
            } catch (Exception e) {

            }
        }
    }

    private static void initUpdate(Context context) {
    }

    private static void initConfig(Context context) {
        // These fixed defaults are set first and apply whether or not the asset database exists.
        AppConfig module = AppConfig.getInstance();
        // Must come before the database copy below, which reads the context back from AppConfig
        // rather than using the parameter.
        module.setContext(context);
        module.setContainerID(0);
        module.setCertType(AppConfig.SIGN_CERT);
        module.setPin("111111");
        module.setBksVerifyCode("111111");
        module.setRole(1);
        //配置数据库存在时从中读取服务器配置
        if (Util.assetFileIsExist(context, "certDataBase.db")) {
            DatabaseManager.getInstance().copyAssetDatabase2PriPath(AppConfig.getInstance().getContext());
            // querySingle returns the first row only; any further rows in ServerSettingConfig are
            // ignored.
            ServerSettingConfig config = SQLite.select()
                    .from(ServerSettingConfig.class)
                    .querySingle();
            module.setServerIP(config.ip);
            module.setServerPort(config.port);
            module.setLiveCompany(config.liveCompany);
            module.setNfcCompany(config.nfcCompany);
            module.setOcrCompany(config.ocrCompany);
            module.setNfcServerIp(config.nfcServerIP);
            module.setNfcServerPort(config.nfcServerPort);
            module.setIsSupportCertContentUpdate(config.isSupportCertContentUpdate);
            module.setProject(config.cityName);
            // cert_alg 0 maps to RSA; every other value, such as 1, maps to SM2.
            module.setCaAlg(config.cert_alg == 0 ? AppConfig.CA_ALG_RSA : AppConfig.CA_ALG_SM2);
            module.setCertNum(config.certNum);
        }
    }
}
