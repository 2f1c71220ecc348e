package com.misarel.gsp.android.config;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.utils.ContextUtils;
import com.misarel.gsp.android.utils.PropertiesUtils;

/**
 * gsp_与资源相关的配置.
 */
public class GspResConfig {

	/** 读取sdk_codes, 为空时改用gsp_channel_names */
	public static String getSDKCodes(Context context) {
		// If "sdk_codes" is empty, "gsp_channel_names" is read instead. GspBridge only tests the
		// result for emptiness to decide whether payments are set up.
		String channelNames = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "sdk_codes");
		if (TextUtils.isEmpty(channelNames)) {
			channelNames = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_names");
		}
		return channelNames;
	}
	
	public static String getBridgeClassName(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_bridgeClassName");
	}
	
	public static String getGspAppId(Context context) {
		// Reads "gsp_android_appid" when "gsp_app_id" is empty. The result is sent as the appId
		// query parameter on remote config requests.
		String gsp_appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_app_id");
		if (TextUtils.isEmpty(gsp_appId)) {
			gsp_appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_android_appid");
		}
		return gsp_appId; 
	}
	
	public static String getNotificationKey(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_notification_key");
	}
	
	public static String getPaymentChannelClassName(Context context, int id) {
		// The channel id is appended to the key, e.g. id 3 reads
		// "gsp_payment_channel_class_name_3".
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_payment_channel_class_name_" + id);
	}
	
	public static String getDynamicConfigUrl(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dynamic_config_url");
	}

	public static String getDynamicConfigUrl_http(Context context) {
		// DynamicConfigManager uses this only after the https fetch throws an IOException. If it
		// is empty, no retry is made.
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dynamic_config_url_http");
	}
	
	public static String getPaymentHost(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_payment_host");
	}
	
	public static String getPaymentHost_http(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_payment_host_http");
	}
	
	public static String getLogCenterHost(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_logcenter_host");
	}
	
	public static String getDcUniqueKey(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_uniqueKey");
	}
	
	public static String getDcPlatform(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform");
	}
	
	public static String getDcSubPlatform(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_subplatform");
	}
	
	public static DcServerNode getDcServerNode(Context context) {
		// Enum.valueOf needs the exact constant name. An unknown name throws
		// IllegalArgumentException and a null value throws NullPointerException.
		return DcServerNode.valueOf(PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_serverNode"));
	}
	
	public static String getNotificationPushUrl(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_notification_push_url");
	}
	
	public static String getNotificationStartHour(Context context) {
		// The start and end hours are returned as unparsed strings. Any numeric conversion is left
		// to the caller.
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_notification_start_hour");
	}
	
	public static String getNotificationEndHour(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_notification_end_hour");
	}
	
	public static String getDefaultZoneId(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_default_zone_id");
	}
	
	public static String getDefaultServerId(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_default_server_id");
	}
	
	public static String getDefaultServerName(Context context) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_default_server_name");
	}
	
	public static String[] getHeLoginPlatforms(Context context) {
		String platforms = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_he_login_platforms");
		// Splits on bare commas without trimming, and String.split drops trailing empty entries:
		// "a, b," gives "a" and " b".
		return platforms.split(",");
	}
	
	public static String getHeLoginPlatformClassName(Context context, String platform) {
		// Builds the key from the platform name, e.g. "x" reads
		// "gsp_he_login_platform_x_class_name".
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_he_login_platform_" + platform + "_class_name");
	}

	public static String getHeLoginPlatformDisplayName(Context context, String platform) {
		return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_he_login_platform_" + platform + "_display_name");
	}
	
	public static int getHeLoginPlatformIconId(Context context, String platform) {
		// Looks up a drawable resource named "gsp_he_login_platform_<platform>_icon" rather than
		// reading a property value.
		return ContextUtils.getResIdByString(context, "drawable", "gsp_he_login_platform_" + platform + "_icon");
	}

}
