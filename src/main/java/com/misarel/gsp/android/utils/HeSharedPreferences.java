package com.misarel.gsp.android.utils;

import android.content.Context;

/**
 * Device values kept by the SDK, such as the advertising ids, in SharedPreferences.
 */
public class HeSharedPreferences {
    private static final String PREFERENCES_NAME = "he_shared_preferences";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
