/*
 * Runs the crash and log upload against LocalBackend, started once for the class. Each nextRound
 * moves the main looper on by 30 seconds, then waits for background work. Three rounds leave the
 * crash file in place, and the fourth uploads the .crash file, a native .dmp file (sent as
 * ANDROID_CC_<name>.crash) and the error log, deleting each. With the backend stopped,
 * uploadCrashFile keeps the file, and cancelLogService leaves no task scheduled on the main
 * looper.
 */
package com.misarel.gsp.android.crash;

import static org.junit.Assert.*;

import android.os.Looper;

import com.misarel.gsp.android.AppTestBase;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.utils.FileUtils;
import com.misarel.gsp.android.utils.HeLog;
import com.sun.net.httpserver.HttpServer;

import backend.LocalBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class CrashUploadTest extends AppTestBase {
    private static HttpServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    /**
     * idleMainLooper runs every main-looper task due within the next 30 s of shadow time; the
     * sleep gives uploads started on other threads time to finish.
     */
    private static void nextRound() throws InterruptedException {
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Thread.sleep(500);
    }

    @Test
    public void everyFourthRoundUploadsAndDeletesOnlyWhatWasAnswered() throws Exception {
        Thread.sleep(1500); // the upload at start, with nothing to upload yet, is over
        // Sets the user id so the upload query carries uid=u9.
        GspEnvironment.getInstance().changeGameUserId("u9", "extra");
        // This one error entry is what the logservice upload must carry.
        HeLog.e("Test", "reported", null);
        String dir = CrashConfig.getReportPath();
        // Both files are written straight into the report directory, as a crash would leave them.
        File crash = new File(dir, "ANDROID_JAVA_1.crash");
        FileUtils.writeFilesToCache("trace", crash.getPath());
        File dump = new File(dir, "native.dmp");
        FileUtils.writeFilesToCache("dump", dump.getPath());

        for (int round = 1; round <= 3; round++) {
            nextRound();
        }
        assertTrue(crash.exists());
        nextRound();
        // Polls for up to 5 s (50 × 100 ms), since the upload and deletion run off the test
        // thread.
        for (int i = 0; i < 50 && (crash.exists() || dump.exists()); i++) {
            Thread.sleep(100);
        }
        assertFalse(crash.exists());
        assertFalse(dump.exists());
        // Each UPLOADS entry is "<URI>\n<body>", so the query and body are checked in one string;
        // get() fails the test if none matched.
        String upload = LocalBackend.UPLOADS.stream().filter(u -> u.contains("ANDROID_JAVA_1")).findFirst().get();
        assertTrue(upload, upload.startsWith("/crashreport.php?file=ANDROID_JAVA_1.crash&"));
        assertTrue(upload, upload.contains("uid=u9") && upload.contains("bundle_name=com.misarel.flipbikeio"));
        assertTrue(upload, upload.endsWith("\ntrace"));
        // The .dmp file is sent under type CC, with its own name plus .crash.
        assertTrue(LocalBackend.UPLOADS.stream().anyMatch(u -> u.startsWith("/crashreport.php?file=ANDROID_CC_native.dmp.crash&")));
        assertTrue(LocalBackend.UPLOADS.stream().anyMatch(u -> u.startsWith("/logservice.php?file=") && u.contains("reported")));

        // With the backend down the upload fails, and the file must stay for a later round.
        backend.stop(0);
        FileUtils.writeFilesToCache("trace", crash.getPath());
        CrashUpload.getInstance().uploadCrashFile(dir);
        assertTrue(crash.exists());

        CrashUpload.getInstance().cancelLogService();
        // Duration.ZERO here means no task is pending on the main looper.
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
