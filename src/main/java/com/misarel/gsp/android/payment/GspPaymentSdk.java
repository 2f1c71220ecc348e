package com.misarel.gsp.android.payment;

import android.text.TextUtils;

public class GspPaymentSdk {
    private static final String PAYMENT_CONFIG_PATH = "/payment/config";
    private static final GspPaymentSdk instance = new GspPaymentSdk();

    public static GspPaymentSdk getInstance() {
        return instance;
    }

    /** The payment config's URL on that host, or null when no host is set. */
    public String getGspPaymentConfigUrl(String host) {
        return TextUtils.isEmpty(host) ? null : host + PAYMENT_CONFIG_PATH;
    }
}
