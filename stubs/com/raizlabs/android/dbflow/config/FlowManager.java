// Stand-in for DBFlow's FlowManager: registered databases over Android's SQLiteDatabase, opened on first use.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowManager {
    private static Context context;
    private static final Set<Class<?>> databases = new HashSet<>();
    private static final Map<Class<?>, SQLiteDatabase> opened = new HashMap<>();
    private static final Set<Class<?>> createdTables = new HashSet<>();

    /** Registers the holders' databases; handles a previous init opened are closed. */
    public static synchronized void init(FlowConfig config) {
        for (SQLiteDatabase db : opened.values()) {
            db.close();
        }
        opened.clear();
        createdTables.clear();
        databases.clear();
        context = config.context;
        for (Class<? extends DatabaseHolder> holder : config.holders) {
            try {
                databases.addAll(holder.getDeclaredConstructor().newInstance().databases);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The database of a @Table class: opens <name>.db on first use and creates the table if missing. */
    public static synchronized SQLiteDatabase getDatabaseForTable(Class<?> table) {
        Class<?> database = table.getAnnotation(Table.class).database();
        if (!databases.contains(database)) {
            throw new IllegalStateException(database.getName() + " is not registered with FlowManager");
        }
        SQLiteDatabase db = opened.get(database);
        if (db == null) {
            File file = context.getDatabasePath(database.getAnnotation(Database.class).name() + ".db");
            file.getParentFile().mkdirs();
            // This opens the file directly and never reads the @Database version(), so no upgrade
            // or migration ever runs, unlike DBFlow, which opens through an open helper that
            // upgrades by that version.
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // One plain file (no -wal beside it), so the database file can be copied as it is.
            db.disableWriteAheadLogging();
            opened.put(database, db);
        }
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table.getSimpleName()).append(" (");
            for (Field f : getColumns(table)) {
                // Every field that is not a String becomes an INTEGER column here, unlike DBFlow,
                // whose generated code gives each supported type its own SQLite type, such as REAL
                // or BLOB.
                sql.append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                PrimaryKey key = f.getAnnotation(PrimaryKey.class);
                if (key != null) sql.append(key.autoincrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                sql.append(", ");
            }
            sql.setLength(sql.length() - 2);
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    /** The @PrimaryKey and @Column fields of a table class (String, int or long), in declaration order. */
    public static List<Field> getColumns(Class<?> table) {
        List<Field> columns = new ArrayList<>();
        for (Field f : table.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class) || f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                columns.add(f);
            }
        }
        return columns;
    }
}
