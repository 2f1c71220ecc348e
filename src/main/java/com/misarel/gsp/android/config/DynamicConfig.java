package com.misarel.gsp.android.config;

/**
 * A config that the apk ships and the server can replace with a higher version.
 */
public class DynamicConfig {
    int version;

    public int getVersion() {
        return version;
    }
}
