package com.misarel.gsp.android;

import android.content.ComponentCallbacks2;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric starts the app from the manifest before each test. This ends it afterwards: the app
 * goes to the background, which cancels the SDK's timers, crash capture stops ending the JVM, and the
 * environment singleton, which outlives the test, is cleared for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @After
    public void endApp() {
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        Thread.setDefaultUncaughtExceptionHandler(null);
        BasicEnvironment.instance = null;
    }
}
