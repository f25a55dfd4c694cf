/*
 * Moves the config database file: copyAssetDatabase2PriPath copies the bundled asset to the app's
 * database path, where DBFlow opens it, so it has to run before DBFlow first opens the database;
 * exportDatabase2Sdcard copies it out to external storage. Both overwrite the target and only
 * print I/O errors.
 */
package com.ralvalor.safeclient.certcreation.databases;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 配置数据库文件的复制与导出
 */
public class DatabaseManager {
    private static final String DB_FILE = CertDataBase.NAME + ".db";

    private static final DatabaseManager instance = new DatabaseManager();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * 把 assets 中的配置数据库复制到数据库的私有路径（DBFlow 从这里打开）
     */
    public void copyAssetDatabase2PriPath(Context context) {
        File dest = context.getDatabasePath(DB_FILE);
        // The databases directory may not exist on a fresh install; mkdirs makes it, and its
        // result is ignored.
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DB_FILE)) {
            copy(in, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把私有路径的配置数据库导出到外部存储根目录
     */
    @SuppressWarnings("deprecation")
    public void exportDatabase2Sdcard(Context context) {
        try (InputStream in = new FileInputStream(context.getDatabasePath(DB_FILE))) {
            copy(in, new File(Environment.getExternalStorageDirectory(), DB_FILE));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, File dest) throws IOException {
        // FileOutputStream truncates an existing file, so each copy replaces the target instead of
        // appending.
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 only at end of stream, and only the n bytes actually read are
            // written.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }
}
