/*
 * Sets the static debug flag once per process from whether the installed app is debuggable. Until
 * onCreate runs, the flag reads false.
 */
package kr.co.cytavo.hbqr;

import android.app.Application;

import app.android.util.AppInfoUtils;

public class HbqrApplication extends Application {
    /** Read by app.android.util.DebugLog: it logs only in a debuggable build. */
    public static boolean DEBUG = false;

    @Override
    public void onCreate() {
        super.onCreate();
        DEBUG = AppInfoUtils.isDebuggable(this);
    }
}
