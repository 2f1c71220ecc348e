/*
 * Tests the crash path under Robolectric. The default uncaught-exception handler writes an
 * ANDROID_JAVA crash file with the thread name, the stack and the cause, flushes pending error-log
 * entries to a numbered .log file, and exits the process with status 1. saveCrashMsg writes a
 * crash file tagged by its second argument. A second test shows that HeLog.e buffers error entries
 * and writes them, NUL-separated, once the tenth arrives, and that writeCache flushes the rest on
 * demand. Both tests read results back from the directory CrashConfig.getReportPath returns.
 */
package com.misarel.gsp.android.crash;

import static org.junit.Assert.*;

import android.app.Application;

import com.misarel.gsp.android.AppTestBase;
import com.misarel.gsp.android.utils.FileUtils;
import com.misarel.gsp.android.utils.HeLog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.security.Permission;

public class CrashTest extends AppTestBase {

    /**
     * Returns the one file in dir whose name matches the regex, failing the test with the pattern
     * as message when zero or several match.
     */
    private static File only(File dir, String pattern) {
        File[] files = dir.listFiles((d, name) -> name.matches(pattern));
        assertEquals(pattern, 1, files.length);
        return files[0];
    }

    @Test
    public void uncaughtExceptionWritesACrashFileAndEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The installed default handler must be the CrashHelper singleton, so the call below runs
        // the same code a real crash would reach.
        assertSame(CrashHelper.getInstance(), handler);
        // Queues one entry so the test can see the handler flush it to a .log file before exiting.
        ErrorLogHelper.getInstance().saveErrorLog("pending entry", null);

        // The handler ends the process with System.exit; this security manager turns that call
        // into a SecurityException carrying the status and allows every other check, and finally
        // removes it so later code can run normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The new, unstarted Thread only supplies the name; the exception has a cause so the
            // report's "Caused by" line can be checked.
            handler.uncaughtException(new Thread("game-thread"), new RuntimeException("boom", new IllegalStateException("why")));
            // Reached only if the handler returns without calling System.exit.
            fail("the process goes on");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }

        File dir = new File(CrashConfig.getReportPath());
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "LogService"), dir);
        // The crash file is named ANDROID_JAVA_ plus digits; only() also proves exactly one was
        // written.
        String crash = FileUtils.readFilesFromCache(only(dir, "ANDROID_JAVA_\\d+\\.crash").getPath());
        assertTrue(crash, crash.startsWith("game-thread crashed\njava.lang.RuntimeException: boom"));
        assertTrue(crash, crash.contains("Caused by: java.lang.IllegalStateException: why"));
        assertTrue(FileUtils.readFilesFromCache(only(dir, "\\d+\\.log").getPath()).contains("pending entry"));

        // The second argument becomes the type in the file name, so "CC" yields
        // ANDROID_CC_<digits>.crash, holding the message verbatim with no header.
        CrashHelper.getInstance().saveCrashMsg("native trace", "CC");
        assertEquals("native trace", FileUtils.readFilesFromCache(only(dir, "ANDROID_CC_\\d+\\.crash").getPath()));
    }

    @Test
    @Config(application = Application.class)
    public void errorLogIsWrittenAtTheTenthEntry() {
        CrashConfig.initConfig(RuntimeEnvironment.getApplication());
        File dir = new File(CrashConfig.getReportPath());
        for (int i = 1; i <= 9; i++) {
            HeLog.e("Test", "error " + i, null);
        }
        // Nine errors stay in memory: no file exists yet.
        assertEquals(0, dir.listFiles().length);
        HeLog.e("Test", "error 10", new IOException("disk"));

        // Entries are NUL-separated; the first is "<digits> [java|ERROR]:{...}" JSON with a
        // content field, and the tenth carries the exception's toString.
        String[] entries = FileUtils.readFilesFromCache(only(dir, "\\d+\\.log").getPath()).split("\0");
        assertEquals(10, entries.length);
        assertTrue(entries[0], entries[0].matches("\\d+ \\[java\\|ERROR\\]:\\{.*\"content\":\"error 1\".*"));
        assertTrue(entries[9], entries[9].contains("java.io.IOException: disk"));

        HeLog.e("Test", "error 11", null);
        // writeCache writes the one buffered entry without waiting for a tenth; the check reads
        // the first file listed.
        ErrorLogHelper.getInstance().writeCache();
        assertTrue(FileUtils.readFilesFromCache(dir.listFiles()[0].getPath()).contains("error 11"));
    }
}
