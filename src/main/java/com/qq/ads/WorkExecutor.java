package com.qq.ads;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

/**
 * Runs delayed work, such as reloads and retries, on one shared background thread.
 */
public class WorkExecutor {
    private static Handler sHandler;

    /**
     * Runs the task once, after the delay.
     */
    public static synchronized void execute(Runnable task, long delay, TimeUnit unit) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("qq-ads-work");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.postDelayed(task, unit.toMillis(delay));
    }
}
