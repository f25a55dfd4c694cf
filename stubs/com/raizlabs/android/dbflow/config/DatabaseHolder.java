// Stand-in for DBFlow's DatabaseHolder: the database classes a module registers.
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseHolder {
    final List<Class<?>> databases = new ArrayList<>();

    protected void putDatabase(Class<?> database) {
        databases.add(database);
    }
}
