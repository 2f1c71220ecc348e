package com.misarel.gsp.android.bridge;

/**
 * Hands the bridge's and the payment channels' reports on to the game's callback.
 */
public class GspBridgeCallbackWrapper implements GspBridgeCallback {
    private final GspBridgeCallback callback;

    public GspBridgeCallbackWrapper(GspBridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPayFailure(int code, String transactionId, String message) {
        callback.onPayFailure(code, transactionId, message);
    }
}
