/*
 * Static helpers answer device and app queries (vibration, version name and code, country) through
 * one Activity stored by Init. Init must run before the other methods, since each reads that
 * stored Activity. A debug flag is kept separately and changes none of the other methods. The
 * version and country queries log failures and fall back to an empty string or zero.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import java.util.Locale;

public class DeviceUtils {
    /**
     * Set only by Init and shared by every query below.
     */
    private static Activity s_ctx;

    public static void Init(Activity ctx){
        s_ctx = ctx;
    }

    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private static boolean _debug = false;
    public static void SetDebug(boolean debug){
        _debug = debug;
    }
    public static boolean Debug(){
        return _debug;
    }

    /**
     * Duration is in milliseconds, so 500 gives half a second; a missing vibrator is skipped and
     * any exception is swallowed.
     */
    public static void setVibrate(int dur) //1s = 1000
    {
        try {
            Vibrator v = (Vibrator) s_ctx.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(dur);
            }
        }catch (Exception e) {}
    }

    /**
     * Stays empty if the package lookup throws NameNotFoundException.
     */
    public static String AppVersionName(){
        String version = "";
        try {
            PackageInfo pInfo = s_ctx.getApplicationContext().getPackageManager().getPackageInfo(s_ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return version;
    }

    public static long AppVersionCode(){
        long version = 0;
        try {
            PackageManager manager = s_ctx.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(s_ctx.getPackageName(), 0);

            // From API 28 the long version code is read; older APIs fall back to the int field.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = info.getLongVersionCode();
            }else{
                version = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return version;
    }

    public static String GetCountry(){
        String country = "";
        try {
            Locale locale = null;
            // From API 24 the first locale of the list is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这部分是兼容API >= 24的版本
                locale = s_ctx.getResources().getConfiguration().getLocales().get(0);
            } else {
                //这部分是兼容API < 24的版本
                locale = s_ctx.getResources().getConfiguration().locale;
            }
            country = locale.getCountry();
        }catch (Exception e){
            Log.e("", e.getMessage());
        }
        // Empty when the lookup throws or the locale carries no country.
        return country;
    }
}
