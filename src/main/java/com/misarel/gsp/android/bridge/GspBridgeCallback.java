package com.misarel.gsp.android.bridge;

/**
 * The game's callback for what the bridge reports.
 */
public interface GspBridgeCallback {
    void onPayFailure(int code, String transactionId, String message);
}
