/*
 * Reads and writes strings in one private SharedPreferences file, under keys fixed by the KEY
 * enum.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values that outlive a restart, such as a downloaded config, kept in SharedPreferences.
 */
public class GspLocalStorage {
    private static final String PREFERENCES_NAME = "gsp_local_storage";

    /**
     * The stored key is the constant's name, so renaming a constant loses values saved under the
     * old name.
     */
    public enum KEY {
        gsp_config_info, payment_config_info
    }

    public static String getStringValueByKey(Context context, KEY key) {
        // Returns null when nothing has been stored under the key.
        return getPreferences(context).getString(key.name(), null);
    }

    public static void setStringValueByKey(Context context, KEY key, String value) {
        // apply() writes to disk in the background, but the next read already sees the value.
        getPreferences(context).edit().putString(key.name(), value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
