/*
 * Holds a Context set by initConfig and resolves a "LogService" folder under its cache directory,
 * creating it when absent; getReportPath needs initConfig to have run first.
 */
package com.misarel.gsp.android.crash;

import android.content.Context;

import java.io.File;

public class CrashConfig {

    private static Context mContext;

    public static void initConfig(Context context) {
        mContext = context;
    }

    public static String getReportPath() {
        File cacheDir = mContext.getCacheDir();
        File logDir = new File(cacheDir, "LogService");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir.getAbsolutePath();
    }

}
