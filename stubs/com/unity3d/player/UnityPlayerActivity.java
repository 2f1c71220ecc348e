/*
 * Stand-in for the engine's player activity. It does at start what the game's scripts do through
 * the engine, and no more: DeviceUtils.Init and the bridge's registerCallback, with a callback that
 * logs what it is told.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.bridge.GspBridgeCallback;
import com.utils.Config;
import com.utils.DeviceUtils;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.Init(this);
        GspEnvironment.getInstance().getBridge().registerCallback(this, new GspBridgeCallback() {
            @Override
            public void onPayFailure(int code, String transactionId, String message) {
                Config.LogD("onPayFailure " + code + " " + transactionId + " " + message);
            }
        });
    }
}
