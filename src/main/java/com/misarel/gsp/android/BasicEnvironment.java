/*
 * Holds the process-wide environment singleton and builds its services: the meta info, the
 * lifecycle tracker, the meta hive with game-user and server details, and the DC agent. A static
 * create method must run once before getInstance or any getter is usable, and init then builds
 * each service with a reference back to the environment. Afterwards, the changeGameUserId methods
 * update the user identity kept in the hive.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.utils.HeLog;

public class BasicEnvironment {
    protected static final String TAG = "Environment";
    /**
     * Shared with subclasses so their own create methods can apply the same one-time rule and
     * store a subclass instance.
     */
    protected static BasicEnvironment instance;
    private GspMetaInfo metaInfo;
    private GspMetaHive metaHive;
    private GspDcAgent dcAgent;
    private Application application;
    private ApplicationLifeCycle applicationLifeCycle;

    public static BasicEnvironment create(Application app, DcServerNode node, String dcUniqueKey, String dcPlatform, String dcSubPlatform) throws GspException {
        // Shorter variant that passes an empty app id and a null zone id, server id and server
        // name.
        return create(app, "", node, dcUniqueKey, dcPlatform, dcSubPlatform, null, null, null);
    }

    public static BasicEnvironment create(Application app, String gspAppId, DcServerNode node, String dcUniqueKey, String dcPlatform, String dcSubPlatform, String zoneId, String serverId, String serverName) throws GspException {
        // A second call throws rather than replacing the existing instance.
        if (instance != null) {
            throw new GspException("Environment has been initialize twice");
        }
        instance = new BasicEnvironment();
        instance.init(app, gspAppId, node, dcUniqueKey, dcPlatform, dcSubPlatform, zoneId, serverId, serverName);
        return instance;
    }

    public static BasicEnvironment getInstance() {
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialize yet");
        }
        return instance;
    }

    public GspMetaHive getMetaHive() {
        return metaHive;
    }

    public GspMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public GspDcAgent getDcAgent() {
        return dcAgent;
    }

    public ApplicationLifeCycle getApplicationLifeCycle() {
        return applicationLifeCycle;
    }

    public Application getApplication() {
        return application;
    }

    public void changeGameUserId(String uid, String pid,String userId,String platformName,String platformZone, String extra) throws GspException {
        // TextUtils.isEmpty rejects both null and an empty string. This overload reports that as a
        // checked GspException, while the two-argument overload throws an unchecked
        // IllegalArgumentException.
        if (TextUtils.isEmpty(uid)) {
            throw new GspException("the input param gameUserId is null");
        }
        HeLog.i(TAG + " " + " game userId set to: " + uid);
        metaHive.setGameUserId(uid, pid,userId,platformName,platformZone,extra);
    }

    public void changeGameUserId(String uid, String extra) {
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("the input param gameUserId is null");
        }
        HeLog.i(TAG + "game userId set to: " + uid);
        metaHive.setGameUserId(uid, extra);
    }

    protected BasicEnvironment() {
    }

    protected void init(Application app, String gspAppId, DcServerNode node, String dcUniqueKey, String dcPlatform, String dcSubPlatform, String zoneId, String serverId, String serverName) {
        HeLog.d(TAG + ">>>>> Begin init Gsp Service ");
        PerformanceCounter.getInstance().add("GspEnvironment start create");
        application = app;
        metaInfo = new GspMetaInfo(this);
        PerformanceCounter.getInstance().add("GspMetaInfo created");
        // Activity lifecycle callbacks need API 14, so on older devices applicationLifeCycle stays
        // null and ApplicationLifeCycle.getInstance returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            applicationLifeCycle = new ApplicationLifeCycle(this);
        }
        // The hive is built and given the zone and server values before the DC agent, which is
        // created last. With the short create overload these server values are null.
        metaHive = new GspMetaHive(this, gspAppId);
        metaHive.setGameServer(zoneId, serverId, serverName);
        dcAgent = new GspDcAgent(this, node, dcUniqueKey, dcPlatform, dcSubPlatform);
        PerformanceCounter.getInstance().add("GspDcAgent created");
    }
}
