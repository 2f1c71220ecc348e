/*
 * Posts every file in the report folder to a crash or log endpoint, deleting each file after a 2xx
 * response. init chooses the endpoints once: a configured log-center host first, then the CN or
 * overseas constants. It then uploads right away and starts a Handler timer that fires every 30
 * seconds. Each tick flushes ErrorLogHelper to disk on a new thread and uploads only on every
 * fourth tick (0, 4, 8…). Each request's query string carries device, app and user fields.
 */
package com.misarel.gsp.android.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.utils.FileUtils;
import com.misarel.gsp.android.utils.HeLog;
import com.misarel.gsp.android.utils.HeSharedPreferences;
import com.misarel.gsp.android.utils.HttpUtils;
import com.misarel.gsp.android.utils.NetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 崩溃上传管理
 */
public class CrashUpload {
    private static final String TAG = "CrashUpload";
    //国内服crash上报地址
    private static final String CRASH_ROPORT_CN = "https://crashlog-cn.example/crashreport.php";
    //国内服log上报地址
    private static final String LOG_SERVICE_CN = "https://crashlog-cn.example/logservice.php";

    private static final String CRASH_ROPORT_OVERSEA = "https://crashlog-global.example/crashreport.php";
    private static final String LOG_SERVICE_OVERSEA = "https://crashlog-global.example/logservice.php";

    /**
     * Set by init; empty before it runs.
     */
    private static String CRASH_ROPORT = "";
    private static String LOG_SERVICE = "";

    //上报间隔时间
    private static int uploadInterval = 30000;
    //log自动上报使用
    private static Handler handler;
    /**
     * Shared tick counter; an upload runs when it is a multiple of 4.
     */
    private static int index = 0;

    private Context context;
    //防止反复初始化
    private boolean hasInit = false;

    /**
     * One runnable instance, so cancelLogService can remove the exact callback that was posted.
     */
    private InnerRunnable runnable = new InnerRunnable();

    /**
     * 避免使用时new 对象
     */
    private static class CrashUploadHandler {
        private static CrashUpload instance = new CrashUpload();
    }

    private CrashUpload() {

    }

    public static CrashUpload getInstance() {
        return CrashUploadHandler.instance;
    }


    public void init(Context context) {
        // The context is replaced on every call, but endpoints and the timer are set up only on
        // the first call.
        this.context = context;
        if (hasInit) {
            HeLog.d(TAG + " 只需要初始化一次");
            return;
        }
        hasInit = true;
        //根据服务器节点设置上传地址
        // A set gsp_logcenter_host takes the place of the node's fixed hosts.
        String logCenterHost = GspResConfig.getLogCenterHost(context);
        if (!TextUtils.isEmpty(logCenterHost)) {
            CRASH_ROPORT = logCenterHost + "/crashreport.php";
            LOG_SERVICE = logCenterHost + "/logservice.php";
        } else if (GspResConfig.getDcServerNode(context) == DcServerNode.CN) {
            CRASH_ROPORT = CRASH_ROPORT_CN;
            LOG_SERVICE = LOG_SERVICE_CN;
        } else {
            CRASH_ROPORT = CRASH_ROPORT_OVERSEA;
            LOG_SERVICE = LOG_SERVICE_OVERSEA;
        }

        startLogService();
    }


    private Map<String, String> getUpParams() {
        Map<String, String> params = new HashMap<>();
        // Chooses udid as follows: the stored deviceGaid; on the CN node with none stored, the
        // IMEI below Android Q or the stored deviceOaid from Q on; if still empty, ANDROID_ID.
        String oaid = HeSharedPreferences.getString(context, "deviceGaid");

        if (GspResConfig.getDcServerNode(context) == DcServerNode.CN && TextUtils.isEmpty(oaid)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                oaid = getImei(context);
            } else {
                oaid = HeSharedPreferences.getString(context, "deviceOaid");
            }
        }
        if (TextUtils.isEmpty(oaid)) {
            oaid = getAndroidIdFromSystem(context);
        }

        // 默认参数
        params.put("cpuabi", Build.CPU_ABI);
        params.put("hardwareModel", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("platform", GspResConfig.getDcPlatform(context));
        params.put("ip", NetworkUtils.getIpAddress(context));
        params.put("udid", oaid);
        params.put("uid", GspMetaHive.getInstance().getGameUserId());
        params.put("lang", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        params.put("bundle_name", getPackageInfo(context).packageName);
        params.put("version", getPackageInfo(context).versionName);

        return params;
    }

    /**
     * 上传Crash日志的方法
     * 上传crash\log给服务端统一接口
     *
     * @param fileDir 待上传文件路径
     */
    public void uploadCrashFile(String fileDir) {

        // Takes a folder path and tries each file in it once per call.
        File filesDir = new File(fileDir);
        if (!filesDir.exists()) {
            HeLog.d(TAG + " 上传文件夹不存在");
            return;
        }
        File[] files = filesDir.listFiles();

        HeLog.d(TAG + "开始上传文件   待上传文件数量 ： " + files.length);

        String urlPrefix;
        // Routing: ".crash" and unrecognised names go to the crash endpoint as is; ".log" goes to
        // the log endpoint; ".dmp" goes to the crash endpoint with a wrapped name, so "a.dmp" is
        // sent as "ANDROID_CC_a.dmp.crash".
        String fileStyle;
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();

            if (fileName.endsWith(".crash")) {//检查是否为crash文件    crash
                urlPrefix = CRASH_ROPORT;
                fileStyle = fileName;

            } else if (fileName.endsWith(".log")) { //log
                urlPrefix = LOG_SERVICE;
                fileStyle = fileName;
            } else if (fileName.endsWith(".dmp")) { //dump
                urlPrefix = CRASH_ROPORT;
                fileStyle = ("ANDROID_CC_" + fileName + ".crash");
            } else {
                urlPrefix = CRASH_ROPORT;
                fileStyle = fileName;
            }

            StringBuilder append = new StringBuilder();
            Map<String, String> upParams = getUpParams();

            boolean isFirst = true;

            // Parameters are rebuilt for every file.
            for (Map.Entry<String, String> entry : upParams.entrySet()) {
                try {

                    // Pairs with an empty key or value are dropped, and isFirst puts "&" only
                    // between the pairs that are kept, giving "a=1&b=2".
                    if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    if (!isFirst) {
                        append.append("&");
                    }
                    isFirst = false;
                    append.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));

                } catch (UnsupportedEncodingException e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
            }

            // Only the parameter values are URL-encoded; the file name goes in as is, for example
            // prefix?file=x.log&a=1.
            String url = urlPrefix + "?"
                    + "file=" + fileStyle
                    + "&" + append.toString();

            HeLog.d(TAG + " 上传文件url ： " + url);

            try {

                byte[] readFileToBytes = FileUtils.readFileToBytes(files[i]);

                if (readFileToBytes != null) {

                    int responseCode = HttpUtils.byteFromPost(url, readFileToBytes);
                    if (responseCode >= 200 && responseCode < 300) {
                        // Files are deleted only after a 2xx response, so a failed file stays and
                        // is retried on the next upload pass.
                        boolean delete = files[i].delete();
                        if (delete) {
                            HeLog.d(fileStyle + " 文件已被删除！");
                        } else {
                            HeLog.d(fileStyle + " 文件删除失败！");
                        }
                    }
                } else {
                    HeLog.d(fileStyle + " 文件不存在！");
                }
            } catch (Exception e) {
                // A failure on one file is logged and the loop moves on to the next.
                e.printStackTrace();
                HeLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns "" if the telephony lookup throws.
     */
    private String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = phoneManager.getDeviceId();
        } catch (Exception e) {
            HeLog.e(TAG, e.getMessage(), e);

        }
        return imei;
    }

    /**
     * Returns null if the package lookup throws.
     */
    private PackageInfo getPackageInfo(Context context) {

        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
        }

        return info;
    }

    private String getAndroidIdFromSystem(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Uploads immediately, then schedules the first tick one interval later.
     */
    private void startLogService() {
        //启动后直接上传文件
        logService();

        // new Handler() binds to the calling thread's Looper, so the first start must happen on a
        // thread that has one.
        if (handler == null) {
            handler = new Handler();
        }
        //定时上传Log日志
        handler.postDelayed(runnable, uploadInterval);
    }

    /**
     * Only removes the pending tick; hasInit stays true, so a later init will not restart the
     * timer.
     */
    public void cancelLogService() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Each call starts a new thread, so the file work stays off the handler's thread.
     */
    private void logService() {
        new Thread(new Runnable() {
            public void run() {
                HeLog.d(TAG + " startLogService  " + index);

                try {
                    //将内存中的errorlog 写入缓存
                    ErrorLogHelper.getInstance().writeCache();
                    //每执行4次上传一次文件
                    if (index % 4 == 0) {
                        CrashUpload.getInstance().uploadCrashFile(CrashConfig.getReportPath());
                    }

                    index++;
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
            }
        }).start();
    }


    private class InnerRunnable implements Runnable {
        @Override
        public void run() {
            // Reposting before the work keeps the 30-second cadence steady whatever the upload
            // costs.
            handler.postDelayed(this, uploadInterval);
            logService();
        }
    }
}
