package com.misarel.gsp.android.payment;

import android.app.Activity;

import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.bridge.GspBridgeCallbackWrapper;

/**
 * A payment channel, made by GspBridge from the class named by gsp_payment_channel_class_name_<id>.
 */
public interface PaymentChannel {
    void init(Activity activity, GspBridge bridge, GspBridgeCallbackWrapper callback);

    int getChannelId();

    /** Checks the channel's unfinished orders; the bridge runs it while a game user is logged in. */
    Runnable getPaymentCheckTimer();

    void makePayment(String combinedTransactionId, String productId);
}
