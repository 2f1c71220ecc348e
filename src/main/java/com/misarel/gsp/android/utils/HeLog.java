/*
 * Static logging facade over android.util.Log with two switches. DEBUG messages are printed only
 * when debug mode is on, and INFO messages only when logging is on; VERBOSE, WARN and ERROR are
 * always printed. Every call ends in print, and ERROR messages are also handed to ErrorLogHelper
 * for saving. Both switches are static and start off.
 */
package com.misarel.gsp.android.utils;

import android.util.Log;

import com.misarel.gsp.android.crash.ErrorLogHelper;

/**
 * Debug tool
 */
public class HeLog
{
    public static final String TAG = "he-games";

    private static boolean onDebug = false;
    private static boolean onLog = false;

    public static void setOnLog(boolean onLog) {
        HeLog.onLog = onLog;
    }

    public static void setDebugMode(boolean onDebug) {
        HeLog.onDebug = onDebug;
    }

    public static final void v(String msg){
        print(TAG, Log.VERBOSE, msg,null);
    }

    /**
     * The overloads that take a type pass it straight to print, so the level comes from type, not
     * from the method name.
     */
    public static final void v( String tag, int type,
                                String msg, Throwable tr) {
        print(tag,type, msg, tr);
    }

    public static final void d(String msg){
        print(TAG, Log.DEBUG, msg,null);
    }
    public static final void d( String tag, int type,
                                String msg, Throwable tr) {
        print(tag,type, msg, tr);
    }

    public static final void i(String msg){
        print(TAG, Log.INFO, msg,null);
    }
    public static final void i( String tag, int type,
                                String msg, Throwable tr) {
        print(tag,type, msg, tr);
    }


    public static final void w( String msg){

        print(TAG, Log.WARN, msg,null);
    }

    public static final void w( String tag, int type,
                                String msg, Throwable tr) {
        print(tag,type, msg, tr);
    }




    public static final void e( String msg){
        e(TAG, msg, null);
    }

    /**
     * Every error tag gets the shared prefix, so a tag of FileUtils is logged as
     * he-games-FileUtils.
     */
    public static final void e( String tag,String msg, Throwable tr) {
        print(TAG + "-" + tag,Log.ERROR, msg, tr);
    }




    public static final void print( String tag, int type,
                                    String msg, Throwable tr) {

        // Types other than the five handled here print nothing.
        switch (type){

            case Log.VERBOSE:
                Log.v(tag, msg, tr);
                break;
            case Log.DEBUG:
                if(onDebug){
                    Log.d(tag, msg, tr);
                }
                break;
            case Log.INFO:
                if(onLog){
                    Log.i(tag, msg, tr);
                }
                break;
            case Log.WARN:
                Log.w(tag, msg, tr);
                break;
            case Log.ERROR:
                Log.e(tag, msg, tr);
                // Besides printing, saves the message and throwable through the ErrorLogHelper
                // singleton.
                ErrorLogHelper.getInstance().saveErrorLog(msg,tr);
                break;
        }



    }


}
