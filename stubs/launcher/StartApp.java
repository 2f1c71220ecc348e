/*
 * Stand-in for the device that starts the app (README: "Start the app"); not part of the test run.
 * It starts the backend stand-in, lets Robolectric create GspApplication from the manifest,
 * launches the player activity stand-in, lets the first remote-config fetch happen, then moves the
 * clock on by four 30 s log rounds, the fourth of which uploads, and prints the app's log to stdout.
 */
package launcher;

import backend.LocalBackend;

import com.misarel.gsp.android.utils.HeLog;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static HttpServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        ShadowLog.stream = System.out;
        HeLog.setDebugMode(true);
        HeLog.setOnLog(true);
        backend = LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Thread.sleep(4000);
        for (int round = 1; round <= 4; round++) {
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            Thread.sleep(1000);
        }
    }
}
