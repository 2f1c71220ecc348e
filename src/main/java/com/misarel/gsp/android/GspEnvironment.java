/*
 * Extends the basic environment so that every setup value is read from the app's GspResConfig
 * resources instead of being passed in. It adds a bridge object chosen by class name, plus
 * dynamic-config managers that are created only when SDK codes are configured. create runs once,
 * and init reads the config and delegates to the base init. The user-id overrides forward to the
 * base before calling the bridge's setExtraFunction.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.text.TextUtils;

import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.config.GspDynamicConfigManager;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.config.PaymentDynamicConfigManager;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.utils.HeLog;

public class GspEnvironment extends BasicEnvironment {
    private GspBridge bridge;
    private Application appContext;
    private GspDynamicConfigManager gspDynamicConfigManager;
    private PaymentDynamicConfigManager paymentDynamicConfigManager;

    public GspDynamicConfigManager getGspDynamicConfigManager() {
        return gspDynamicConfigManager;
    }

    public PaymentDynamicConfigManager getPaymentDynamicConfigManager() {
        return paymentDynamicConfigManager;
    }

    public GspBridge getBridge() {
        return bridge;
    }

    /**
     * Returns appContext rather than the base field. init must set it before calling super.init,
     * because the base init builds ApplicationLifeCycle, whose constructor calls getApplication on
     * this object.
     */
    @Override
    public Application getApplication() {
        return appContext;
    }

    /**
     * Creates the environment singleton from the application's GspResConfig values.
     *
     * @param app The application context that GSP has attached to.
     * @return The GspEnvironment singleton object
     */
    public static GspEnvironment create(Application app) throws GspException {
        if (instance != null) {
            throw new GspException("Environment has been initialize twice");
        }
        instance = new GspEnvironment();
        ((GspEnvironment) instance).init(app);
        return (GspEnvironment) instance;
    }

    /**
     * Casts the shared singleton, so a ClassCastException results if it was created through
     * BasicEnvironment.create instead.
     */
    public static GspEnvironment getInstance() {
        return (GspEnvironment) BasicEnvironment.getInstance();
    }

    protected GspEnvironment() {
    }


    protected void init(Application app) throws GspException {
        appContext = app;
        super.init(app, GspResConfig.getGspAppId(appContext), GspResConfig.getDcServerNode(appContext),
                GspResConfig.getDcUniqueKey(appContext), GspResConfig.getDcPlatform(appContext),
                GspResConfig.getDcSubPlatform(appContext), GspResConfig.getDefaultZoneId(appContext),
                GspResConfig.getDefaultServerId(appContext), GspResConfig.getDefaultServerName(appContext));
        String bridgeName = GspResConfig.getBridgeClassName(appContext);
        try {
            // Loads the bridge by reflection, so the named class must exist and have an accessible
            // no-argument constructor. Any failure is logged and ends the process with status 1.
            bridge = (GspBridge) Class.forName(bridgeName).newInstance();
        } catch (Exception e) {
            HeLog.e(TAG, "Unable to init '" + bridgeName + "' for GspBridge", e);
            System.exit(1);
        }

        // Without SDK codes in the resources, neither config manager is created and both getters
        // return null.
        if (TextUtils.isEmpty(GspResConfig.getSDKCodes(appContext))) {
            HeLog.d("当前不接入支付系统");
        } else {
            gspDynamicConfigManager = new GspDynamicConfigManager(this);
            PerformanceCounter.getInstance().add("GspDynamicConfigManager created");
            paymentDynamicConfigManager = new PaymentDynamicConfigManager(this);
            PerformanceCounter.getInstance().add("PaymentDynamicConfigManager created");
        }
    }

    @Override
    public void changeGameUserId(String uid, String extra) {
        // Validation and the hive update happen first; if the base rejects an empty uid,
        // setExtraFunction is never reached.
        super.changeGameUserId(uid, extra);
        getBridge().setExtraFunction();
    }

    @Override
    public void changeGameUserId(String uid, String pid, String userId, String platformName, String platformZone, String extra) throws GspException {
        super.changeGameUserId(uid, pid, userId, platformName, platformZone, extra);
        getBridge().setExtraFunction();
    }
}
