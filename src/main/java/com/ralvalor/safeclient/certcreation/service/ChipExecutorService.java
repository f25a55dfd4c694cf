/*
 * Starts each task on its own thread and hands results back as Message objects to a
 * caller-supplied Handler.
 */
package com.ralvalor.safeclient.certcreation.service;

import android.os.Handler;

/**
 * Runs device work off the main thread and hands results to a handler.
 */
public class ChipExecutorService {
    /**
     * A new thread per task: a task may call Looper.prepare(), which a reused thread would refuse.
     */
    public void exe(Runnable runnable) {
        new Thread(runnable, "chip-executor").start();
    }

    public void sendMessage(Handler handler, int what, Object obj) {
        // obtainMessage takes a pooled Message already targeted at this handler and fills in what
        // and obj.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
