/*
 * Buffers error records in a static list and writes them all as one ".log" file in the report
 * folder. The write happens on the tenth record or when writeCache is called, which the crash
 * handler and the upload timer both do. Each record is "<seconds> [type|ERROR]:{json}" ended by a
 * NUL character, and both mutating methods synchronize on the single instance.
 */
package com.misarel.gsp.android.crash;

import android.util.Log;

import com.misarel.gsp.android.utils.FileUtils;
import com.misarel.gsp.android.utils.HeLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogHelper {
    private static ArrayList<StringBuffer> errorLogs = new ArrayList<>();
    /**
     * 静态内部类单例模式
     */
    private static class ErrorLogHandler {
        private static ErrorLogHelper instance = new ErrorLogHelper();
    }

    private ErrorLogHelper() {
    }

    public static ErrorLogHelper getInstance() {
        return ErrorLogHandler.instance;
    }

    /**
     * 统计 GSP记录错误信息 : 例如:Exception (保存到内部缓存log中,根据策略 集体上传到 logServer)
     */
    public void saveErrorLog(String content, Throwable tr) {
        // A null throwable gives an empty stacktrace field.
        String stacktrace = (tr == null ? "" : Log.getStackTraceString(tr));
        saveErrorLog(content, stacktrace, "java");
    }

    /**
     * 统计 GSP记录错误信息 : 例如:Exception (保存到内部缓存log中,根据策略 集体上传到 logServer)
     */
    public synchronized void saveErrorLog(String content, String stacktrace, String logType) {

        // If a put fails, the exception is printed and the record is still buffered.
        JSONObject body = new JSONObject();
        try {
            body.put("content", content);
            body.put("stacktrace", stacktrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuffer errorMsg = new StringBuffer();
        errorMsg.append(System.currentTimeMillis() / 1000L);
        errorMsg.append(" [" + logType + "|ERROR]:");
        errorMsg.append(body.toString());
        HeLog.d("ErrorLogHelper  当前body信息：" + errorMsg.toString());

        // The NUL terminator separates records once they are joined into one file.
        final StringBuffer log = new StringBuffer().append(errorMsg.toString()).append('\0');

        // The size check below flushes when the tenth record arrives.
        errorLogs.add(log);

        //当条数达到10条时 将errorsLog存到本地。
        if (errorLogs.size() > 9) {
            writeCache();
        }
    }


    /**
     * errorlog写入缓存
     */
    public synchronized void writeCache() {
        if (errorLogs == null || errorLogs.size() == 0) {
            HeLog.d("ErrorLogHelper  内存中暂无 errorLog");
            return;
        }

        // Named by epoch seconds, so two flushes within one second use the same path.
        String timestamp = System.currentTimeMillis() / 1000L + "";
        String fileName = timestamp + ".log";
        HeLog.d("ErrorLogHelper  fileName：" + fileName);

        final String path = CrashConfig.getReportPath() + "/" + fileName;

        StringBuffer writer = new StringBuffer();

        for (int i = 0; i < errorLogs.size(); i++) {
            writer.append(errorLogs.get(i));
        }
        // The buffer is emptied before the file write, so records added afterwards start a fresh
        // batch.
        errorLogs.clear();

        FileUtils.writeFilesToCache(writer.toString(), path);
    }

}
