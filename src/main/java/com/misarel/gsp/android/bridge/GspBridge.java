/*
 * Abstract base for a platform bridge that ties an Activity and a game callback to login, account,
 * exit and payment operations. registerCallback must be called first: it stores the activity and
 * wrapped callback, runs the subclass init, and, when the asset config lists SDK codes, builds
 * payment channels and starts a background checker. Login, switchAccount and exit post to the
 * activity's UI thread and delegate to abstract methods. callPay routes to a channel by id. A
 * daemon timer runs every channel's check runnable every 5 seconds while a game user id is set.
 */
package com.misarel.gsp.android.bridge;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.AppTaskManager;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.config.PaymentDynamicConfigManager;
import com.misarel.gsp.android.exception.GspConfigurationError;
import com.misarel.gsp.android.exception.GspErrorCode;
import com.misarel.gsp.android.payment.PaymentChannel;
import com.misarel.gsp.android.utils.HeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GspBridge {
	private static String TAG = "GspBridge";
	
	
	public abstract void init();
	
	public int getVerifyProtocolVersion() {
		return 1;
	}
	
	
	/**
	 * Set in registerCallback and handed to every payment channel's init, so channels report
	 * through the same wrapper as the bridge.
	 */
	protected GspBridgeCallbackWrapper gspBridgeCallback;
	protected Activity activity;
	
	protected String getPaymentHost() {
		return paymentHost;
	}
	
	private String paymentHost;
	/**
	 * Keyed by channel id, so a duplicate id keeps only the last channel, while its check runnable
	 * stays in paymentCheckTimerList. Stays null when no SDK codes are configured.
	 */
	private Map<Integer, PaymentChannel> paymentChannels;
	/**
	 * Holds one check runnable per created channel, in config order. The app-level supplement
	 * timer runs them, not the channels themselves.
	 */
	private List<Runnable> paymentCheckTimerList;
	
	/**
	 * init() runs only after activity and gspBridgeCallback are set, so a subclass init can use
	 * both. Payment setup happens only when getSDKCodes is non-empty.
	 */
	public void registerCallback(Activity activity, GspBridgeCallback cb) {
		this.gspBridgeCallback = new GspBridgeCallbackWrapper(cb);
		this.activity = activity;
		init();

		if (TextUtils.isEmpty(GspResConfig.getSDKCodes(activity))) {
			HeLog.d("当前不接入支付系统");
		} else {
			PaymentChannel[] supportedPaymentChannels = this.getSupportPaymentChannels();
			this.paymentChannels = new HashMap<Integer, PaymentChannel>(supportedPaymentChannels.length);
			this.paymentCheckTimerList = new ArrayList<Runnable>(supportedPaymentChannels.length);
			for(PaymentChannel channel : supportedPaymentChannels) {
				// Each channel is initialised before it is registered, receiving the activity,
				// this bridge and the shared callback wrapper.
				channel.init(activity, this, this.gspBridgeCallback);
				this.paymentChannels.put(channel.getChannelId(), channel);
				
				//监听paymentcheck任务
				Runnable checkTimer = channel.getPaymentCheckTimer();
				this.paymentCheckTimerList.add(checkTimer);
			}
			
			//开启App级的paymentCheck计时器
			startPaymentSupplementChecker();
		}
	}

	
	public boolean isSameActivity(Activity activity) {
		// Compares references, not equality, so only the exact instance passed to registerCallback
		// matches.
		return this.activity == activity;
	}
	
	public boolean isActivityLandscape() {
		return isActivityLandscape(this.activity);
	}
	
	public static boolean isActivityLandscape(Activity activity) {
		// Reads the current resource configuration. Portrait, square or undefined orientation all
		// return false.
		int orientation = activity.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	protected abstract void loginInUIThread();
	protected abstract void loginInUIThread(String platform);
	
	public void login() {
		// Returns at once. loginInUIThread runs later on the UI thread, so callers get results
		// only through callbacks.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loginInUIThread();
			}
		});
	}
	
	public void setExtraFunction() {
		// do nothing
		// please override
	}
	
	public void login(final String platform) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginInUIThread(platform);
			}
		});
	}
	
	
	protected abstract void switchAccountInUIThread();
	public void switchAccount() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switchAccountInUIThread();
			}
		});
	}
	
	protected abstract void exitInUIThread();
	public void exit() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				exitInUIThread();
			}
		});
	}
	
	public interface ExitCallback {
		void onSDKExit(boolean confirmed);
		void onNoSDKExit();
	}
	
	/**
	 * Shortcut for single-channel setups. With more than one channel it throws. With exactly one
	 * it delegates to callPay(int, ...). With none it does nothing and fires no callback.
	 */
	public void callPay(String combinedTransctionId, String productId) {
		if(paymentChannels.size() > 1) {
			throw new GspConfigurationError("Payment channel more than one, please use callPay(channelId,productId,extendString)");
		}
		
		Iterator<Integer> iterator = paymentChannels.keySet().iterator();
		if(iterator.hasNext()) {
			Integer channelId = iterator.next();
			this.callPay(channelId, combinedTransctionId, productId);
		}
	}
	
	
	public void callPay(int channelId, String combinedTransctionId, String productId) {
		PaymentChannel channel = this.paymentChannels.get(channelId);
		// An unknown id is reported through onPayFailure with TRANSACTION_GAME_CONFIGURATION_ERROR
		// rather than thrown.
		if(channel == null) {
			this.gspBridgeCallback.onPayFailure(GspErrorCode.TRANSACTION_GAME_CONFIGURATION_ERROR, null, "Payment channel not found:" + channelId);
		} else {
			channel.makePayment(combinedTransctionId, productId);
		}
	}
	
	/**
	 * For each id from the payment dynamic config, reads the class name under
	 * "gsp_payment_channel_class_name_<id>" and instantiates it with its no-arg constructor. Any
	 * failure is logged and the id skipped, so the array can be shorter than the id list, or
	 * empty.
	 */
	private PaymentChannel[] getSupportPaymentChannels() {
		int[] channelIds = PaymentDynamicConfigManager.getInstance().getChannels();

		List<PaymentChannel> supportChannel = new ArrayList<PaymentChannel>(channelIds.length);
		PaymentChannel channel = null;
		for(int i = 0; i < channelIds.length; i++) {
			int id = channelIds[i];
			String className = GspResConfig.getPaymentChannelClassName(this.activity, id);
			try {
				channel = (PaymentChannel) Class.forName(className).newInstance();
				supportChannel.add(channel);
				Log.d(TAG, "Successfully add channel:" + id + ", class:" + className);
			} catch(Exception ex) {
				HeLog.e(TAG, "Unable to create instance of channel:" + id + ", className:" + className, ex);
			}
		}
		
		return supportChannel.toArray(new PaymentChannel[supportChannel.size()]);
	}
	
	public int[] getSupportPaymentChannelIds() {
		// Copies keys in HashMap iteration order, which need not match the order in the config.
		int[] channelIds = new int[this.paymentChannels.size()];
		Iterator<Integer> iterator = this.paymentChannels.keySet().iterator();
		
		int i = 0;
		while(iterator.hasNext()) {
			Integer channelId = iterator.next();
			channelIds[i++] = channelId;
		}
		
		
		return channelIds;
	}
	
	public PaymentChannel getPaymentChannel(int channelId) {
		return this.paymentChannels.get(channelId);
	}

	/** The supplement payment checker interval. */
	private static int		SUPPLIEMENT_CHECK_INTERVAL	= 5000;
	
	/**
	 * 开启App级的paymentCheck计时器, 以检查未完成的订单.
	 */
	private void startPaymentSupplementChecker() {
		// A daemon timer, so it does not keep the process alive.
		Timer timer = new Timer("PaymentSupplementChecker", true);

		// First run and repeat period are both SUPPLIEMENT_CHECK_INTERVAL (5000 ms).
		// AppTaskManager receives a factory rather than a single TimerTask.
		AppTaskManager appTaskManager = new AppTaskManager(timer, new AppTaskManager.TaskFactory() {
			@Override
			public TimerTask createTask() {
				return new TimerTask() {

					@Override
					public void run() {
						//是否有登录的用户
						String gameUserId = GspMetaHive.getInstance().getGameUserId();
						// Ticks with no logged-in game user do nothing. Checks resume on the next
						// tick after a user id appears.
						if(!TextUtils.isEmpty(gameUserId)) {
							//执行PaymentCheck任务
							for(Runnable checkTimer : paymentCheckTimerList) {
								checkTimer.run();
							}
						}
					}
				};
			};
		}, GspBridge.SUPPLIEMENT_CHECK_INTERVAL, GspBridge.SUPPLIEMENT_CHECK_INTERVAL, false);

		appTaskManager.addApplicationEventListener();
		appTaskManager.schdule();
	}
	
	
	public interface LogoutCallback {
		void onLogoutSuccess();
		void onLogoutFailure();
		void onRefreshToken(String accessToken, String platform, String sdkCode);
	}
	
	public interface LoginCallback {
		void onLoginAbort();
		void onLoginSuccess(String gameUserId, String platform, String sdkCode);
		void onLoginFailure();
	}
}
