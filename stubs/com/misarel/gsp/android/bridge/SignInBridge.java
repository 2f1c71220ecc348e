/*
 * Stand-in for the sign-in SDK behind the bridge (named by gsp_bridgeClassName). There is no
 * sign-in service here: each request is only logged, and no account is signed in.
 */
package com.misarel.gsp.android.bridge;

import android.util.Log;

import com.misarel.gsp.android.GspMetaHive;

public class SignInBridge extends GspBridge {
    private static final String TAG = "SignInBridge";

    @Override
    public void init() {
        Log.i(TAG, "init");
    }

    @Override
    public void setExtraFunction() {
        Log.i(TAG, "game user set: " + GspMetaHive.getInstance().getGameUserId());
    }

    @Override
    protected void loginInUIThread() {
        Log.i(TAG, "login requested");
    }

    @Override
    protected void loginInUIThread(String platform) {
        Log.i(TAG, "login requested on " + platform);
    }

    @Override
    protected void switchAccountInUIThread() {
        Log.i(TAG, "switch account requested");
    }

    @Override
    protected void exitInUIThread() {
        Log.i(TAG, "exit requested");
    }
}
