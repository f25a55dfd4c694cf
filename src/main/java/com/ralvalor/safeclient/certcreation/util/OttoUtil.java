/*
 * Posts the module's events through BusProvider. Each method forwards one payload or wraps it in
 * an event class, and the two marker events are built fresh on every call. Subscribers are matched
 * by event class, so FinishActivity and QueryFinishEvent need no data.
 */
package com.ralvalor.safeclient.certcreation.util;

import com.aircert.BusProvider;
import com.ralvalor.safeclient.certcreation.bean.result.AuthResult;
import com.ralvalor.safeclient.certcreation.bean.result.PhoneResult;
import com.ralvalor.safeclient.certcreation.event.FinishActivity;
import com.ralvalor.safeclient.certcreation.event.PhonePermissionResult;
import com.ralvalor.safeclient.certcreation.event.QueryFinishEvent;

/**
 * The module's bus events.
 */
public class OttoUtil {
    public static void postPhoneResult(PhoneResult result) {
        BusProvider.post(result);
    }

    public static void postAuthResult(AuthResult result) {
        BusProvider.post(result);
    }

    public static void postFinishActivity() {
        BusProvider.post(new FinishActivity());
    }

    public static void postQueryFinished() {
        BusProvider.post(new QueryFinishEvent());
    }

    /**
     * The int is wrapped in PhonePermissionResult so subscribers receive it as its own event type.
     */
    public static void postPhonePermissionResult(int type) {
        BusProvider.post(new PhonePermissionResult(type));
    }
}
