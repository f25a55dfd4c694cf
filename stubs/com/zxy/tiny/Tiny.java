// Stand-in for the Tiny image compression library: init keeps the Application.
package com.zxy.tiny;

import android.app.Application;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
