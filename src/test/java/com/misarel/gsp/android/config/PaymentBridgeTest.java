/*
 * Checks the payment side of the bridge. The bridge makes a channel for each configured id whose
 * class the settings name, and a pay call reaches it or reports a configuration error. With two
 * channels a pay call must name one, and the unfinished-order check runs only while a game user is
 * logged in.
 */
package com.misarel.gsp.android.config;

import static org.junit.Assert.*;

import com.misarel.gsp.android.AppTestBase;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.bridge.GspBridgeCallback;
import com.misarel.gsp.android.exception.GspConfigurationError;
import com.misarel.gsp.android.exception.GspErrorCode;
import com.misarel.gsp.android.payment.BillingPaymentChannel;
import com.misarel.gsp.android.utils.PropertiesUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PaymentBridgeTest extends AppTestBase {
    private final GspBridge bridge = GspEnvironment.getInstance().getBridge();
    private final List<String> failures = new ArrayList<>();
    private final GspBridgeCallback callback = new GspBridgeCallback() {
        @Override
        public void onPayFailure(int code, String transactionId, String message) {
            // Records code and transaction id so the order and content of failures can be
            // compared.
            failures.add(code + " " + transactionId);
        }
    };

    @Test
    public void registerCallbackMakesAndInitsTheConfiguredChannels() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The shipped payment config lists only channel 1, made as the billing channel.
        assertArrayEquals(new int[]{1}, bridge.getSupportPaymentChannelIds());
        assertTrue(bridge.getPaymentChannel(1) instanceof BillingPaymentChannel);
        // One SignInBridge entry, the bridge's init from starting the activity.
        assertEquals(1, ShadowLog.getLogsForTag("SignInBridge").size());
        assertTrue(bridge.isSameActivity(activity));
        // A fresh activity of the same class is not the same, so the check compares instances.
        assertFalse(bridge.isSameActivity(Robolectric.buildActivity(UnityPlayerActivity.class).get()));
        assertFalse(bridge.isActivityLandscape());
    }

    @Test
    public void payReachesTheChannelOrReportsAConfigurationError() {
        bridge.registerCallback(Robolectric.buildActivity(UnityPlayerActivity.class).get(), callback);
        // With a single channel, a pay call without an id goes to channel 1. That channel fails it
        // with NOT_PAID and reports the transaction id.
        bridge.callPay("t1", "coins_100");
        // Channel 9 is not configured, so the failure carries the configuration error code and a
        // null transaction id.
        bridge.callPay(9, "t2", "coins_100");
        assertEquals(List.of(BillingPaymentChannel.NOT_PAID + " t1",
                GspErrorCode.TRANSACTION_GAME_CONFIGURATION_ERROR + " null"), failures);
    }

    @Test
    public void channelThatCantBeMadeIsSkippedAndTwoChannelsNeedAnId() throws Exception {
        PaymentDynamicConfigManager payment = PaymentDynamicConfigManager.getInstance();
        // Channel 2 has no class named in the settings, so it is skipped and only channel 1 is
        // made.
        payment.config = payment.parse("{\"version\":\"1\",\"1\":{\"products\":{}},\"2\":{\"products\":{}}}");
        bridge.registerCallback(Robolectric.buildActivity(UnityPlayerActivity.class).get(), callback);
        assertArrayEquals(new int[]{1}, bridge.getSupportPaymentChannelIds());

        // A second channel with a class of its own, as the settings would name it.
        Field settings = PropertiesUtils.class.getDeclaredField("mBasicConfig_assets");
        // Reflection reaches the private settings so the test can name a class for channel 3
        // before registering again.
        settings.setAccessible(true);
        ((Properties) settings.get(PropertiesUtils.getInstance()))
                .setProperty("gsp_payment_channel_class_name_3", SecondChannel.class.getName());
        payment.config = payment.parse("{\"version\":\"1\",\"1\":{\"products\":{}},\"3\":{\"products\":{}}}");
        bridge.registerCallback(Robolectric.buildActivity(UnityPlayerActivity.class).get(), callback);
        // With two channels, a pay call that names none throws GspConfigurationError instead of
        // reporting a failure.
        assertThrows(GspConfigurationError.class, () -> bridge.callPay("t1", "coins_100"));
        bridge.callPay(3, "t3", "coins_100");
        // Only t3 is reported; the call that threw added no failure.
        assertEquals(List.of(BillingPaymentChannel.NOT_PAID + " t3"), failures);
    }

    /**
     * Behaves like the billing channel but reports id 3, matching the settings key it is named
     * under.
     */
    public static class SecondChannel extends BillingPaymentChannel {
        @Override
        public int getChannelId() {
            return 3;
        }
    }

    @Test
    public void supplementCheckerRunsTheChecksOnlyWhileAUserIsLoggedIn() throws Exception {
        bridge.registerCallback(Robolectric.buildActivity(UnityPlayerActivity.class).get(), callback);
        // Six seconds with no user logged in leave no billing-channel log: the check has not run.
        Thread.sleep(6000);
        assertTrue(ShadowLog.getLogsForTag("BillingPaymentChannel").isEmpty());
        GspEnvironment.getInstance().changeGameUserId("u1", "extra");
        // After the login the check runs and logs within 5.5 seconds.
        Thread.sleep(5500);
        assertFalse(ShadowLog.getLogsForTag("BillingPaymentChannel").isEmpty());
    }
}
