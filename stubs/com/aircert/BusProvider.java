// Stand-in for the app framework's BusProvider: one Otto bus, posts delivered on the main thread.
package com.aircert;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unRegister(Object object) {
        BUS.unregister(object);
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> BUS.post(event));
        }
    }
}
