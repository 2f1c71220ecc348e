package com.misarel.gsp.android.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.exception.GspFormatException;
import com.misarel.gsp.android.utils.HeLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Concrete config manager for GspConfig. The config is a JSON object read from raw resource
 * gsp_dynamic_config, stored under gsp_config_info and refreshed from the URLs given by
 * GspResConfig. getAttribute prefers a locale-specific entry over the plain key.
 */
public class GspDynamicConfigManager extends DynamicConfigManager<GspConfig> {
    private static final String TAG = GspDynamicConfigManager.class.getName();


    /**
     * Returns the instance held by GspEnvironment rather than creating one.
     */
    public static GspDynamicConfigManager getInstance() {
        return GspEnvironment.getInstance().getGspDynamicConfigManager();
    }

    public GspDynamicConfigManager(GspEnvironment environment) {
        this(environment.getApplication());
    }

    protected GspDynamicConfigManager(Application application) {
        super(application);
    }

    public String getAttribute(String attr) {
        //try get attribute require language
        String attrWithLocale = config.attributes.get(attr + "." + getLocale());
        if(attrWithLocale != null) {
            return attrWithLocale;
        }

        //get default attribute;
        return config.attributes.get(attr);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected GspConfig parse(String string) throws GspFormatException {
        if(TextUtils.isEmpty(string)) {
            return null;
        } else {
            Log.d(TAG, "GspConfig parse:" + string);
            JSONParser parser = new JSONParser();
            try {
                JSONObject attributes = (JSONObject) parser.parse(string);
                GspConfig config = new GspConfig();
                config.attributes = attributes;
                config.version = Integer.parseInt((String)attributes.get("version"));
                return config;
            } catch (Exception e) {
                HeLog.e(TAG, "Unable to parse config", e);
                throw new GspFormatException("Unable to parse config");
            }
        }
    }

    @Override
    protected GspLocalStorage.KEY getStorageKey() {
        return GspLocalStorage.KEY.gsp_config_info;
    }

    @Override
    protected int getResKey() {
        return R.raw.gsp_dynamic_config;
    }

    @Override
    protected String getRemoteUrl(Context context) {
        return GspResConfig.getDynamicConfigUrl(context);
    }

    @Override
    protected String getRemoteUrl_http(Context context) {
        return GspResConfig.getDynamicConfigUrl_http(context);
    }

}
