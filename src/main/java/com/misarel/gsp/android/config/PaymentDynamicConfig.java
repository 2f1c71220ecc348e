/*
 * Models the payment config as a map from channel id to ChannelConfig. Each ChannelConfig is built
 * straight from its JSON object into an attribute map and one ProductConfig per product id.
 */
package com.misarel.gsp.android.config;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment dynamic config: each channel id's attributes and products. A channel's JSON object is
 * {"attributes": {...}, "products": {productId: {"attributes": {...}, "languages": {"lang_COUNTRY": {...}}}}}.
 */
public class PaymentDynamicConfig extends DynamicConfig {
    Map<Integer, ChannelConfig> channelConfigMap;

    @SuppressWarnings("unchecked")
    public static class ChannelConfig {
        Map<String, String> attributes;
        Map<String, ProductConfig> products = new HashMap<>();

        /**
         * The casts are unchecked and the JSON maps are kept as they are, so a value that is not a
         * string fails only when it is read. A missing "products" leaves the map empty, and a
         * missing "attributes" leaves the field null.
         */
        public ChannelConfig(JSONObject json) {
            attributes = (Map<String, String>) json.get("attributes");
            Map<String, JSONObject> productsJson = (Map<String, JSONObject>) json.get("products");
            if (productsJson != null) {
                for (Map.Entry<String, JSONObject> product : productsJson.entrySet()) {
                    products.put(product.getKey(), new ProductConfig(product.getValue()));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class ProductConfig {
        Map<String, String> attributes;
        Map<String, Map<String, String>> languages;

        /**
         * Either field is null when its key is absent from the product's JSON.
         */
        public ProductConfig(JSONObject json) {
            attributes = (Map<String, String>) json.get("attributes");
            languages = (Map<String, Map<String, String>>) json.get("languages");
        }
    }
}
