package com.misarel.gsp.android.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.AppTaskManager;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.exception.GspFormatException;
import com.misarel.gsp.android.utils.ContextUtils;
import com.misarel.gsp.android.utils.HeLog;
import com.misarel.gsp.android.utils.HttpUtils;

import java.io.IOException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Generic holder for a typed config that is loaded at construction and then refreshed from a
 * remote URL. Subclasses supply the raw resource id, the https and http URLs, the storage key and
 * the parser. The constructor picks the newer of the stored and apk copies. A daemon timer then
 * downloads the config every 10 minutes. Each successful parse replaces the config, persists the
 * raw string and notifies listeners. The listener queue is concurrent so listeners can be added
 * while the timer thread iterates it.
 */
public abstract class DynamicConfigManager<T extends DynamicConfig> {
	private static final String TAG = DynamicConfigManager.class.getName();
	/**
	 * 10 * 60 * 1000 = 600000 ms, i.e. 10 minutes between remote checks.
	 */
	private static final long CHECK_PERIOD  = 10*60*1000L;

	/**
	 * Written by the polling timer thread in downloadConfigAndUpdate and read by subclasses on
	 * other threads.
	 */
	protected T config;
	private Queue<ConfigListener> listeners = new ConcurrentLinkedQueue<DynamicConfigManager.ConfigListener>();

	/**
	 * Abstract methods (getResKey, getRemoteUrl, parse, ...) are called here, before subclass
	 * constructors run, so their implementations must not depend on subclass fields. Failure to
	 * load any local config ends the process with status 1.
	 */
	public DynamicConfigManager(Application app) {
				
		try {
			config = getLocalConfig(app);
		} catch (Exception e) {
			HeLog.e(TAG, "Unable to get local config", e);
			System.exit(1);
		}		

		final String configUrl = getRemoteUrl(app);
		// With no https URL configured, no timer is started and the config never changes after
		// construction.
		if(!TextUtils.isEmpty(configUrl)) {
			// start remote check			
			Timer timer = new Timer(getClass().getName(), true);
			final String appId = GspResConfig.getGspAppId(app);
			final String platform = GspResConfig.getDcPlatform(app);			
			
			AppTaskManager appTaskManager = new AppTaskManager(timer, new AppTaskManager.TaskFactory() {
				
				@Override
				public TimerTask createTask() {
					return new TimerTask() {
						
						@Override
						public void run() {
							// The version is read at every tick, so after an update the next
							// request carries the new one, e.g. version 3 gives
							// "...?appId=A&version=3&platform=P".
							String url = configUrl + "?appId=" + appId + "&version=" + config.getVersion() + "&platform=" + platform;
							try{	
								downloadConfigAndUpdate(url, app);
							} catch (IOException ex) {
								//trying to fetch remote config over https failed, trying http
								HeLog.e(TAG, "can't get remote config from https server." + url, ex);
								// Only an IOException from the https fetch reaches here. Parse
								// errors are swallowed inside downloadConfigAndUpdate, so a bad
								// https body does not trigger the http retry.
								String configUrl_http = getRemoteUrl_http(app);
								if (!TextUtils.isEmpty(configUrl_http)) {
									url = configUrl_http + "?appId=" + appId + "&version=" + config.getVersion() + "&platform=" + platform;
									try {
										downloadConfigAndUpdate(url, app); 
									} catch (IOException e) {
										HeLog.e(TAG, "Unable to get  remote config from " + url, e);
									}
								}
							}
						}
					};
				}
			}, 0, CHECK_PERIOD, false);
			appTaskManager.addApplicationEventListener();
			appTaskManager.schdule();
		}
	}

	public void addListener(ConfigListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * A stored string that fails to parse is logged and ignored. A missing, empty or unreadable
	 * apk resource raises GspException. The higher version wins and a tie picks the apk copy:
	 * local 5 vs apk 4 gives local, and 4 vs 4 gives apk.
	 */
	private T getLocalConfig(Application application) throws GspException {
		DynamicConfig localConfig = null, apkConfig = null;
		try {
			String localConfigStr = GspLocalStorage.getStringValueByKey(application, getStorageKey());
			if(!TextUtils.isEmpty(localConfigStr)) {
				localConfig = parse(localConfigStr);
			}
		} catch(Exception ex) {
			HeLog.e(TAG, "Unable to parse local config in local settings", ex);
		}
		
		try {
			String config = ContextUtils.getResDataToString(application, getResKey());
			if(TextUtils.isEmpty(config)) {
				throw new GspException("Unable to find correct apk config");
			} else {
				apkConfig = parse(config);
			}
		} catch(IOException ex) {
			HeLog.e(TAG, "Unable to read raw config in apk", ex);
			throw new GspException("Unable to read raw config in apk");
		}
		
		if(localConfig != null) {
			return localConfig.getVersion() > apkConfig.getVersion() ? (T)localConfig : (T)apkConfig;
		} else {
			return (T)apkConfig;
		}
	}
	protected String stringFromUrl (String url) throws IOException {
		String result = HttpUtils.stringFromUrl(url);
		Log.d(TAG, "get config from result : " + result); 
		return result;
	}
	
	/**
	 * Downloads the config from the url and, if it parses, stores it and notifies the listeners.
	 * @param url target url
	 * @param context activity context
	 * @throws IOException
	 */
	protected void downloadConfigAndUpdate(String url, Context context) throws IOException {
		Log.d(TAG, "get config from " + url); 
		// Network IOExceptions propagate to the caller for the http fallback. Everything after the
		// download is caught below.
		String configStr = stringFromUrl(url);
		try {
            T config = parse(configStr);  
            
			// A null parse result leaves the current config, storage and listeners untouched. Any
			// non-null result replaces the config with no version comparison.
			if(config != null) {
				this.config = config;
				// The config is persisted before listeners run, so the stored copy is current even
				// if a listener throws.
				GspLocalStorage.setStringValueByKey(context, getStorageKey(), configStr);
				for(ConfigListener listener : listeners) {
					listener.onConfigChanged(config);
				}
			}
		} catch(Exception ex) {
			HeLog.e(TAG, "Unable to or parse remote config from " + url, ex);
		}
	}
	
	protected static String getLocale() {
		// Joins language and country with an underscore, e.g. "en" and "US" give "en_US".
		return GspMetaInfo.getInstance().getLanguage() + "_" + GspMetaInfo.getInstance().getCountry();
	}
	
	protected abstract int getResKey();
	protected abstract String getRemoteUrl(Context context);
	protected abstract String getRemoteUrl_http(Context context);
	protected abstract GspLocalStorage.KEY getStorageKey();
	protected abstract T parse(String string) throws GspFormatException;

	public interface ConfigListener<T> {
		public void onConfigChanged(T config);
	}
}
