/*
 * Relays Android activity lifecycle callbacks and memory-trim signals to registered listeners, and
 * tracks one background/foreground state for the whole app. The constructor registers the instance
 * with the Application taken from the environment, so callbacks start arriving as soon as it is
 * built. Activity listeners receive create, start, resume, pause, stop and destroy events.
 * Application listeners receive onBackground when a qualifying trim level arrives, and onResume
 * when the next activity resumes after that. The isBackground flag is the shared state that pairs
 * those two calls.
 */
package com.misarel.gsp.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.misarel.gsp.android.utils.HeLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ApplicationLifeCycle implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static final long DC_TIMER_PERIOD = 1000 * 60 * 5;
    private static final String TAG = "ApplicationLifeCycle";
    private boolean isBackground = false;
    /**
     * Concurrent queues let listeners be added from any thread while a dispatch loop is iterating.
     * Iteration is weakly consistent, so a listener added during a dispatch may or may not see
     * that event. Duplicates are kept, so a listener added twice is called twice.
     */
    private Queue<ApplicationEventListener> appEventListeners = new ConcurrentLinkedQueue<ApplicationEventListener>();
    private Queue<ActivityEventListener> activityEventListeners = new ConcurrentLinkedQueue<ActivityEventListener>();

    public ApplicationLifeCycle(BasicEnvironment env) {
        Application application = env.getApplication();
        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    /**
     * Goes through the environment singleton, so it throws if the environment was never created.
     * It returns null on devices where the environment did not build a lifecycle object.
     */
    public static ApplicationLifeCycle getInstance() {
        return BasicEnvironment.getInstance().getApplicationLifeCycle();
    }

    public void addApplicationEventListener(ApplicationEventListener l) {
        appEventListeners.add(l);
    }

    public void addActivityEventListener(ActivityEventListener l) {
        activityEventListeners.add(l);
    }

    /**
     * True only when the activity was started with ACTION_MAIN, as from the launcher icon; an
     * intent with any other action yields false.
     */
    public static boolean isLaunchActivity(Activity activity) {
        String action = activity.getIntent().getAction();
        HeLog.i(TAG + "   getIntent:" + action);
        return Intent.ACTION_MAIN.equals(action);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        for (ActivityEventListener activityEventListener : activityEventListeners) {
            activityEventListener.onStateChanged(activity, ActivityState.Create, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityEventListener activityEventListener : activityEventListeners) {
            activityEventListener.onStateChanged(activity, ActivityState.Destory, null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityEventListener activityEventListener : activityEventListeners) {
            activityEventListener.onStateChanged(activity, ActivityState.Pause, null);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        // The flag is cleared before notifying, so the resume notice fires once per background
        // period. Application listeners are told before activity listeners get the Resume state.
        if (isBackground) {
            HeLog.d(TAG + "  resumed from background");
            isBackground = false;
            for (ApplicationEventListener appEventListener : appEventListeners) {
                appEventListener.onResume();
            }
        }
        for (ActivityEventListener activityEventListener : activityEventListeners) {
            activityEventListener.onStateChanged(activity, ActivityState.Resume, null);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityEventListener activityEventListener : activityEventListeners) {
            activityEventListener.onStateChanged(activity, ActivityState.Start, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityEventListener activityEventListener : activityEventListeners) {
            activityEventListener.onStateChanged(activity, ActivityState.Stop, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        HeLog.d(TAG + "  onTrimMemory,level:" + level);
        // Only these four levels count as going to the background; any other level is logged and
        // ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_BACKGROUND
                || level == TRIM_MEMORY_MODERATE
                || level == TRIM_MEMORY_COMPLETE) {
            // Guards against repeated trims: UI_HIDDEN followed by BACKGROUND produces one
            // onBackground call, and no more until a resume clears the flag.
            if (!isBackground) {
                isBackground = true;
                for (ApplicationEventListener appEventListener : appEventListeners) {
                    appEventListener.onBackground();
                }
            }
        }
    }

    public interface ApplicationEventListener {
        public void onBackground();

        public void onResume();
    }

    public interface ActivityEventListener {
        public void onStateChanged(Activity activity, ActivityState activityState, Bundle bundle);
    }

    public enum ActivityState {
        Create, Resume, Pause, Destory, Start, Stop
    }
}
