/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On a crash it writes the thread name and the exception's traces to a ".crash" file in the
 * report folder, then kills the process after a two-second pause. saveCrashMsg flushes buffered
 * error logs to their own file before writing the crash file.
 */
package com.misarel.gsp.android.crash;

import com.misarel.gsp.android.utils.FileUtils;
import com.misarel.gsp.android.utils.HeLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 捕捉程序异常
 */
public class CrashHelper implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";


    private static CrashHelper INSTANCE = new CrashHelper();
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // 用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<>();


    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHelper() {
    }


    public static CrashHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 调用此方法进行注册
     */
    public void init() {
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only when ex is null, so the saved handler runs only then;
        // every non-null crash is recorded and ends the process.
        if (!handleException(thread, ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Thread thread, Throwable ex) {
        // A null throwable writes nothing.
        if (ex == null) {
            return false;
        }
        saveCrashInfo2File(thread, ex);

        HeLog.i("程序出错，即将退出。");

        return true;
    }


    //保存错误信息到文件
    private void saveCrashInfo2File(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        writer.write(thread.getName() + " crashed\n");

        PrintWriter printWriter = new PrintWriter(writer);
        // Throwable.printStackTrace already prints the "Caused by" chain, so this loop adds each
        // cause's trace to the output again.
        Throwable cause = ex.getCause();
        ex.printStackTrace(printWriter);
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();

        saveCrashMsg(result, "JAVA");
    }

    /**
     * Pending error logs are flushed first so they reach a ".log" file before the process dies.
     * The file is named from the type and epoch seconds, for example ANDROID_JAVA_<seconds>.crash,
     * so two crashes of one type in the same second share a name.
     */
    public void saveCrashMsg(String result, String msgType) {
        ErrorLogHelper.getInstance().writeCache();

        String timestamp = System.currentTimeMillis() / 1000 + "";
        String fileName = "ANDROID_" + msgType + "_" + timestamp + ".crash";

        final String path = CrashConfig.getReportPath() + "/" + fileName;

        HeLog.d(TAG + " CrashMsg 将缓存到 ： " + path);
        FileUtils.writeFilesToCache(result, path);
    }


}
