package com.misarel.gsp.android;

import android.app.Application;

import com.misarel.gsp.android.crash.CrashConfig;
import com.misarel.gsp.android.crash.CrashHelper;
import com.misarel.gsp.android.crash.CrashUpload;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.utils.HeLog;

/**
 * The app's Application, named by the manifest: starts crash capture, the SDK and the log upload.
 */
public class GspApplication extends Application {
    private static final String TAG = "GspApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // HeLog.e writes through ErrorLogHelper into CrashConfig's folder, so this comes first.
        CrashConfig.initConfig(this);
        CrashHelper.getInstance().init();
        try {
            GspEnvironment.create(this);
        } catch (GspException e) {
            HeLog.e(TAG, "Unable to create GspEnvironment", e);
        }
        CrashUpload.getInstance().init(this);
    }
}
