// Stand-in for DBFlow's query builder: SQLite.select().from(Model.class).querySingle().
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;

public class SQLite {
    public static Select select() {
        return new Select();
    }

    public static class Select {
        public <T> From<T> from(Class<T> table) {
            return new From<>(table);
        }
    }

    public static class From<T> {
        private final Class<T> table;

        From(Class<T> table) {
            this.table = table;
        }

        /** The first row as a new model, or null when the table is empty. */
        public T querySingle() {
            try (Cursor c = FlowManager.getDatabaseForTable(table)
                    .query(table.getSimpleName(), null, null, null, null, null, null, "1")) {
                if (!c.moveToFirst()) return null;
                T model = table.getDeclaredConstructor().newInstance();
                for (Field f : FlowManager.getColumns(table)) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    // Only String, int and long fields are loaded here, and every other type goes
                    // through setLong, unlike DBFlow's generated adapters, which load each
                    // supported type such as boolean or double.
                    if (f.getType() == String.class) f.set(model, c.getString(i));
                    else if (f.getType() == int.class) f.setInt(model, c.getInt(i));
                    else f.setLong(model, c.getLong(i));
                }
                return model;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
