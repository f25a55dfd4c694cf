// Stand-in for DBFlow's BaseModel: save() inserts the row, or updates the row with the same primary key.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;

public class BaseModel {
    public boolean save() {
        Class<?> table = getClass();
        SQLiteDatabase db = FlowManager.getDatabaseForTable(table);
        ContentValues values = new ContentValues();
        Field key = null;
        try {
            for (Field f : FlowManager.getColumns(table)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
                // Only String and Number values are stored; any other type, such as a Boolean,
                // throws ClassCastException here, unlike DBFlow, which stores booleans as
                // integers.
                Object v = f.get(this);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof String) values.put(f.getName(), (String) v);
                else values.put(f.getName(), ((Number) v).longValue());
            }
            boolean auto = key != null && key.getAnnotation(PrimaryKey.class).autoincrement();
            Object id = key == null ? null : key.get(this);
            boolean isNew = key == null || (auto && ((Number) id).longValue() == 0);
            if (!isNew && db.update(table.getSimpleName(), values, key.getName() + "=?",
                    new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            if (isNew && auto) values.remove(key.getName());
            long row = db.insert(table.getSimpleName(), null, values);
            if (isNew && auto && row != -1) {
                key.set(this, key.getType() == int.class ? (Object) (int) row : (Object) row);
            }
            return row != -1;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
