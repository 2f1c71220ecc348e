/*
 * Checks that the bridge's account calls made from a game thread run later on the main thread, in
 * call order. Also checks that ProgressUtil shows and dismisses progress dialogs, including one
 * that stays up while a task runs elsewhere and goes away afterwards.
 */
package com.misarel.gsp.android.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.misarel.gsp.android.AppTestBase;
import com.misarel.gsp.android.GspEnvironment;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class BridgeTest extends AppTestBase {

    @Test
    public void accountActionsRunOnTheUiThread() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        final GspBridge bridge = GspEnvironment.getInstance().getBridge();
        Thread game = new Thread(() -> {
            bridge.login();
            bridge.login("guest");
            bridge.switchAccount();
            bridge.exit();
        });
        game.start();
        game.join();
        // Only the init entry from setup exists so far: the four calls have been posted to the
        // main looper, not run on the game thread.
        assertEquals(1, ShadowLog.getLogsForTag("SignInBridge").size());

        // Idling the main looper runs the posted calls in the order they were made.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> requests = ShadowLog.getLogsForTag("SignInBridge").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("init", "login requested", "login requested on guest", "switch account requested",
                "exit requested"), requests);
    }

    @Test
    public void progressDialogsShowAndGoAway() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ProgressDialog text = ProgressUtil.show(activity, "Title", "Loading");
        assertTrue(text.isShowing());
        ProgressUtil.dismiss(text);
        assertFalse(text.isShowing());
        // Dismissing null does not throw.
        ProgressUtil.dismiss(null);

        // The resource-id overload resolves its strings through the activity, so the message
        // equals the activity's text for that id.
        ProgressDialog ids = ProgressUtil.show(activity, android.R.string.dialog_alert_title, android.R.string.ok, null);
        assertEquals(activity.getText(android.R.string.ok), shadowOf(ids).getMessage());
        ProgressUtil.dismiss(ids);

        final CountDownLatch ran = new CountDownLatch(1);
        ProgressUtil.showAsync(activity, android.R.string.dialog_alert_title, android.R.string.ok, ran::countDown);
        ProgressDialog async = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The latch is released without the main looper being idled, so the task runs on another
        // thread.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The dismissal goes back through the main looper, so the loop idles it every 100 ms, for
        // at most five seconds, until the dialog closes.
        for (int i = 0; i < 50 && async.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(async.isShowing());
    }
}
