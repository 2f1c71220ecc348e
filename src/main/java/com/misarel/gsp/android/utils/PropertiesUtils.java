/*
 * Loads the gsp_config.properties settings from two separate places and serves string lookups from
 * them. initProperties must run before getBasicConfigValue or putBasicConfigValue; it finds the
 * raw resource by name and caches its Properties in the singleton. getBasicConfigValueFromAssets
 * instead loads the copy in the assets folder on first use and caches it separately.
 * putBasicConfigValue only changes the in-memory copy.
 */
package com.misarel.gsp.android.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

	public static final String FILE_NAME_PROPERTIES = "gsp_config.properties";

	public static final String TAG = "PropertiesUtils";

	/**
	 * Created by the first getInstance call and shared by every caller, so both cached Properties
	 * objects are process-wide.
	 */
	private static PropertiesUtils mInstance;

	private Properties mBasicConfig;

	private Properties mBasicConfig_assets;

	private PropertiesUtils() {

	}

	public static PropertiesUtils getInstance() {
		if (mInstance == null) {
			mInstance = new PropertiesUtils();
		}
		return mInstance;
	}

	public static Properties getPropertiesFromRaw(Context context, int resId) {
		Properties properties = null;
		InputStream in = null;

		try {
			// A resource id of 0 or less means no resource, and null is returned.
			if (resId > 0) {
				properties = new Properties();
				in = context.getResources().openRawResource(resId);
				properties.load(in);
			} else {

				HeLog.d("res not found : " + resId);
			}

		} catch (IOException e) {
			e.printStackTrace();
			HeLog.d("getPropertiesFromRaw failed");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// If loading fails after the Properties object was created, that partly filled or empty
		// object is returned, not null.
		return properties;
	}

	public static Properties getPropertiesFromAssets(Context context) {
		Properties properties = null;
		InputStream in = null;

		try {
			// Created before the asset is opened, so a missing file yields an empty Properties
			// rather than null.
			properties = new Properties();
			in = context.getAssets().open(FILE_NAME_PROPERTIES);
			properties.load(in);

		} catch (Exception e) {
			HeLog.d("getProperties failed : " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return properties;
	}

	public void initProperties(Context context) {
		// Loads only once; a missing resource leaves mBasicConfig null, so a later call tries
		// again.
		if (mBasicConfig == null) {
			// A raw resource's name is its file name without the extension.
			int resId = ContextUtils.getResIdByString(context, "raw",
					FILE_NAME_PROPERTIES.substring(0, FILE_NAME_PROPERTIES.lastIndexOf('.')));
			if (resId > 0) {
				mBasicConfig = getPropertiesFromRaw(context, resId);
			} else {

				HeLog.d("properties file is not find, filename : "
						+ FILE_NAME_PROPERTIES);
			}
		}
	}

	public String getBasicConfigValue(String key) {
		if (mBasicConfig == null) {
			HeLog.d("get error, properties is not init ...");
			return null;
		}

		String value = mBasicConfig.getProperty(key);
		// Missing and empty values are both logged, and the value, null or empty, is returned as
		// is.
		if (TextUtils.isEmpty(value)) {
			HeLog.d("properties, property not found : " + key);
		}

		return value;
	}

	public boolean putBasicConfigValue(String key, String value) {
		if (mBasicConfig != null) {
			mBasicConfig.put(key, value);
			return true;
		} else {
			HeLog.d("put error, properties is not init ...");
			return false;
		}
	}

	public String getBasicConfigValueFromAssets(Context context, String key) {
		// Cached after the first call even when loading failed, because getPropertiesFromAssets
		// then returns an empty Properties; the asset is not read again.
		if (mBasicConfig_assets == null) {
			mBasicConfig_assets = getPropertiesFromAssets(context);
		}

		String value = mBasicConfig_assets.getProperty(key);
		if (TextUtils.isEmpty(value)) {
			HeLog.d("properties, property not found : " + key);
		}

		return value;
	}
}
