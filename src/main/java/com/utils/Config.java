/*
 * Holds the shared log tag and a helper that writes debug-level messages under it.
 */
package com.utils;

import android.util.Log;

public class Config
{
    public static final String Tag = "UnityHeGame";
    public static void LogD(String text) {
        Log.d(Tag, text);
    }
}
