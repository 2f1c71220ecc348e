package com.misarel.gsp.android;

import java.util.Locale;

/**
 * Facts about the device that the SDK reads, such as its current locale.
 */
public class GspMetaInfo {
    public GspMetaInfo(BasicEnvironment environment) {
    }

    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
