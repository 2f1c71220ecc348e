package com.misarel.gsp.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContextUtils {

    /** Runs the task on AsyncTask's thread pool rather than its single serial thread. */
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** The raw resource as UTF-8 text. */
    public static String getResDataToString(Context context, int resId) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return StringUtils.stringForUtf8(out.toByteArray());
        } finally {
            in.close();
        }
    }

    /** The id of the app's resource of that type and name, or 0 when there is none. */
    public static int getResIdByString(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
