// Stand-in for the app framework's ApplicationContext: holds the process-wide Context.
package com.aircert;

import android.content.Context;

public class ApplicationContext {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
