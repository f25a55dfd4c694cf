/*
 * DBFlow database declaration; NAME plus ".db" is also the file DatabaseManager copies and
 * exports, so the two stay tied.
 */
package com.ralvalor.safeclient.certcreation.databases;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * 配置数据库（文件 certDataBase.db，即 assets 中的 certDataBase.db）
 */
@Database(name = CertDataBase.NAME, version = CertDataBase.VERSION)
public class CertDataBase {
    public static final String NAME = "certDataBase";

    public static final int VERSION = 1;
}
