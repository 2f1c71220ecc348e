/*
 * Stand-in for the billing SDK behind payment channel 1. There is no store here: every payment
 * answers unpaid, and the check finds no unfinished order.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;
import android.util.Log;

import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.bridge.GspBridgeCallbackWrapper;

public class BillingPaymentChannel implements PaymentChannel {
    private static final String TAG = "BillingPaymentChannel";
    /** The store's answer for a payment that was not made. */
    public static final int NOT_PAID = 1;
    private GspBridgeCallbackWrapper callback;

    @Override
    public void init(Activity activity, GspBridge bridge, GspBridgeCallbackWrapper callback) {
        this.callback = callback;
    }

    @Override
    public int getChannelId() {
        return 1;
    }

    @Override
    public Runnable getPaymentCheckTimer() {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "payment check: no unfinished order");
            }
        };
    }

    @Override
    public void makePayment(String combinedTransactionId, String productId) {
        callback.onPayFailure(NOT_PAID, combinedTransactionId, productId + " was not paid");
    }
}
