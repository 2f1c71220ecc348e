/*
 * Supplies per-channel payment settings by parsing a JSON document whose top-level keys are
 * numeric channel ids plus one "version" entry, and answers attribute and product lookups against
 * the result. The overrides give DynamicConfigManager what it asks for: the parser, a local
 * storage key, a bundled raw resource and HTTPS or HTTP remote URLs built from the payment host.
 * Every lookup reads the inherited config field with no null check, so the lookups assume a config
 * has already been loaded.
 */
package com.misarel.gsp.android.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.exception.GspFormatException;
import com.misarel.gsp.android.payment.GspPaymentSdk;
import com.misarel.gsp.android.utils.HeLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PaymentDynamicConfigManager extends DynamicConfigManager<PaymentDynamicConfig> {
    private final String TAG = PaymentDynamicConfigManager.class.getName();

    protected PaymentDynamicConfigManager(Application app) {
        super(app);
    }

    public static PaymentDynamicConfigManager getInstance() {
        return GspEnvironment.getInstance().getPaymentDynamicConfigManager();
    }

    public PaymentDynamicConfigManager(GspEnvironment gspEnvironment) {
        this(gspEnvironment.getApplication());
    }

    @Override
    protected PaymentDynamicConfig parse(String jsonString) throws GspFormatException {
        // Null or empty input yields null rather than a GspFormatException.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Log.d(TAG, "PaymentDynamicConfig parse:" + jsonString);
        try {
            JSONParser parser = new JSONParser();
            // The root must be a JSON object; any other shape fails the cast, which is caught
            // below and rethrown as GspFormatException.
            JSONObject root = (JSONObject) parser.parse(jsonString);
            PaymentDynamicConfig conf = new PaymentDynamicConfig();
            conf.channelConfigMap = new HashMap<>(root.size());
            for (Object obj : root.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                // The version value must be a JSON string, so "3" becomes 3. A bare number fails
                // the String cast, and the whole parse fails with it.
                if ("version".equals(entry.getKey())) {
                    conf.version = Integer.parseInt((String) entry.getValue());
                    continue;
                }
                // Every other key must be a decimal string, so "12" becomes channel 12, and its
                // value must be an object; one bad entry fails the whole document.
                int key = Integer.parseInt((String) entry.getKey());
                JSONObject jsonObject = (JSONObject) entry.getValue();
                conf.channelConfigMap.put(key, new PaymentDynamicConfig.ChannelConfig(jsonObject));
            }
            return conf;
        } catch (Exception e) {
            HeLog.e(TAG, "Unable to parse config", e);
            throw new GspFormatException("Unable to parse config");
        }
    }

    @Override
    protected GspLocalStorage.KEY getStorageKey() {
        return GspLocalStorage.KEY.payment_config_info;
    }

    @Override
    protected int getResKey() {
        return R.raw.payment_dynamic_config;
    }

    @Override
    protected String getRemoteUrl(Context context) {
        return GspPaymentSdk.getInstance().getGspPaymentConfigUrl(GspResConfig.getPaymentHost(context));
    }

    @Override
    protected String getRemoteUrl_http(Context context) {
        return GspPaymentSdk.getInstance().getGspPaymentConfigUrl(GspResConfig.getPaymentHost_http(context));
    }

    /**
     * Tries the locale-qualified key first, then the plain key: with key "name" and getLocale()
     * returning "en", "name.en" wins if present. Returns null for an unknown channel or a channel
     * with no attributes.
     */
    public String getAttribute(int channelId, String key) {
        PaymentDynamicConfig.ChannelConfig channelConfig = config.channelConfigMap.get(channelId);
        if (channelConfig != null && channelConfig.attributes != null) {
            String data = channelConfig.attributes.get(key + "." + getLocale());
            if (data != null) {
                return data;
            }
            return channelConfig.attributes.get(key);
        }
        return null;
    }

    /**
     * A non-null value in the product's map for lang wins; otherwise the product's own attributes
     * answer. Returns null when the channel or the product is unknown.
     */
    public String getProductInfo(int channel, String productId, String key, String lang) {
        PaymentDynamicConfig.ChannelConfig channelConfig = config.channelConfigMap.get(channel);
        if (channelConfig == null) {
            return null;
        }
        PaymentDynamicConfig.ProductConfig productConfig = channelConfig.products.get(productId);
        if (productConfig == null) {
            return null;
        }
        if (productConfig.languages != null) {
            Map<String, String> map = productConfig.languages.get(lang);
            if (map != null && map.get(key) != null) {
                return map.get(key);
            }
        }
        return productConfig.attributes.get(key);
    }

    public String getProductInfo(int channel, String productId, String key) {
        return getProductInfo(channel, productId, key, getLocale());
    }

    /**
     * Ids come out in HashMap iteration order, not sorted.
     */
    public int[] getChannels() {
        int[] ret = new int[config.channelConfigMap.size()];
        int i = 0;
        for (Integer key : config.channelConfigMap.keySet()) {
            ret[i++] = key;
        }
        return ret;
    }

    /**
     * Returns null for an unknown channel, otherwise the key set of that channel's products map.
     */
    public Set<String> getAllProductIdInfos(int channel) {
        PaymentDynamicConfig.ChannelConfig channelConfig = config.channelConfigMap.get(channel);
        if (channelConfig == null) {
            return null;
        }
        return channelConfig.products.keySet();
    }
}
