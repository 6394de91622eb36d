/*
 * Logs a thread's uncaught exception with the thread name, finishes the activity given at
 * construction, then passes the exception to the default handler that was installed when this
 * object was built, so the platform's usual crash handling still runs afterwards.
 */
package com.valrivex.loveframes.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Uncaught-exception handler of a screen: logs the crash, closes the screen and hands the
 * exception on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Uncaught exception in " + thread.getName(), throwable);
        activity.finish();
        // With no earlier default handler, handling ends after logging and finishing.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
