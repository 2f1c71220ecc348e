package com.misarel.gsp.android;

import com.misarel.gsp.android.utils.HeLog;

/**
 * Marks named points of the start with the time since the first mark.
 */
public class PerformanceCounter {
    private static final PerformanceCounter instance = new PerformanceCounter();
    private long start = -1;

    public static PerformanceCounter getInstance() {
        return instance;
    }

    public synchronized void add(String name) {
        long now = System.currentTimeMillis();
        if (start < 0) {
            start = now;
        }
        HeLog.d("PerformanceCounter " + name + ": " + (now - start) + "ms");
    }
}
