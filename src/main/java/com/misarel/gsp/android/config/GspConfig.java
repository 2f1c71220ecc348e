package com.misarel.gsp.android.config;

import java.util.Map;

/**
 * The GSP dynamic config: plain attributes, with "attr.lang_COUNTRY" keys for a locale.
 */
public class GspConfig extends DynamicConfig {
    Map<String, String> attributes;
}
