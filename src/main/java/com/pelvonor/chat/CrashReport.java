/*
 * Installs itself as the process-wide default uncaught-exception handler. For a crash with a
 * non-null message, it reports the throwable through EventReport on a new Looper thread, waits
 * briefly, relaunches the app's launch activity in a cleared task and exits through MyApplication.
 * A crash it does not handle goes to the previously installed handler when there is one.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

public class CrashReport implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashCatchHandler";

    private Thread.UncaughtExceptionHandler mDefaultCaughtExceptionHandler;
    private Context mContext;
    private static CrashReport crashHandler = new CrashReport();

    public static CrashReport getInstance() {
        return crashHandler;
    }

    /**
     * Takes effect only after this call; it keeps the handler that was installed before so
     * unhandled crashes can be passed on to it.
     */
    public void init(Context context) {
        mContext = context;
        mDefaultCaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The else branch also runs when the crash was not handled but no previous handler exists,
        // so the app relaunches in that case too.
        if (!handleException(e) && mDefaultCaughtExceptionHandler != null) {
            mDefaultCaughtExceptionHandler.uncaughtException(t, e);
        } else {
            try {
                // The 500 ms pause gives the reporting thread time to run before the relaunch and
                // exit.
                Thread.sleep(500);
            } catch (InterruptedException e1) {
            }
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            MyApplication.getInstance().exit();
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Throwables whose localized message is null are not reported and go to the previous
        // handler.
        if (ex.getLocalizedMessage() == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                // prepare gives the new thread its own message queue so the reporting code can use
                // one there; loop then keeps that thread running.
                Looper.prepare();
                EventReport.report(ex);
                Looper.loop();
            }
        }.start();
        return true;
    }

}
