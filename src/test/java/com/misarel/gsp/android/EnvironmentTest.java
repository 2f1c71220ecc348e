/*
 * Checks the SDK environment that starts with the app. It covers the objects the environment
 * builds and the refusal to create it twice. It also covers how a game user id is stored and
 * handed to the sign-in bridge, and the order of lifecycle events. The last test checks that
 * AppTaskManager cancels its timer task in the background and schedules a new one on resume.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

import com.misarel.gsp.android.bridge.SignInBridge;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.exception.GspException;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class EnvironmentTest extends AppTestBase {

    @Test
    public void sdkStartsFromShippedSettings() throws Exception {
        GspEnvironment env = GspEnvironment.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), env.getApplication());
        assertNotNull(env.getMetaInfo());
        assertNotNull(env.getMetaHive());
        assertNotNull(env.getDcAgent());
        assertNotNull(env.getApplicationLifeCycle());
        assertTrue(env.getBridge() instanceof SignInBridge);
        // The notice comes from the config shipped in the app, since no backend is started in this
        // test.
        assertEquals("Welcome", env.getGspDynamicConfigManager().getAttribute("notice"));
        assertNotNull(env.getPaymentDynamicConfigManager());

        // A second create fails through either class because the environment already exists.
        assertThrows(GspException.class, () -> GspEnvironment.create(env.getApplication()));
        assertThrows(GspException.class,
                () -> BasicEnvironment.create(env.getApplication(), DcServerNode.CN, "key", "android", "store"));
    }

    @Test
    public void basicCreateMakesTheBasePartOnly() throws Exception {
        // Once the singleton is cleared, as AppTestBase does after each test, getInstance throws
        // until create runs again.
        BasicEnvironment.instance = null;
        assertThrows(RuntimeException.class, BasicEnvironment::getInstance);
        // The basic create alone gives the lifecycle and a meta hive, and a user change already
        // updates that hive.
        BasicEnvironment env = BasicEnvironment.create(RuntimeEnvironment.getApplication(), DcServerNode.CN, "key", "android", "store");
        assertSame(env, BasicEnvironment.getInstance());
        assertNotNull(env.getApplicationLifeCycle());
        assertNotNull(GspMetaHive.getInstance());
        env.changeGameUserId("u7", "extra");
        assertEquals("u7", GspMetaHive.getInstance().getGameUserId());
    }

    @Test
    public void gameUserIsStoredAndHandedToTheBridge() throws Exception {
        GspEnvironment env = GspEnvironment.getInstance();
        env.changeGameUserId("u1", "extra");
        assertEquals("u1", GspMetaHive.getInstance().getGameUserId());
        env.changeGameUserId("u2", "p", "id", "guest", "z1", "extra");
        assertEquals("u2", GspMetaHive.getInstance().getGameUserId());
        // Each accepted change logs once under the SignInBridge tag, so two changes leave two
        // entries.
        assertEquals(2, ShadowLog.getLogsForTag("SignInBridge").size());

        // An empty id is refused with an unchecked error in the short form and a null id with a
        // checked GspException in the long form. Neither changes the stored user or adds a bridge
        // log.
        assertThrows(IllegalArgumentException.class, () -> env.changeGameUserId("", "extra"));
        assertThrows(GspException.class, () -> env.changeGameUserId(null, "p", "id", "guest", "z1", "extra"));
        assertEquals("u2", GspMetaHive.getInstance().getGameUserId());
        assertEquals(2, ShadowLog.getLogsForTag("SignInBridge").size());
    }

    @Test
    public void lifecycleSendsStatesAndOneBackgroundPerPeriod() {
        ApplicationLifeCycle lifeCycle = ApplicationLifeCycle.getInstance();
        final List<String> events = new ArrayList<>();
        lifeCycle.addActivityEventListener(new ApplicationLifeCycle.ActivityEventListener() {
            @Override
            public void onStateChanged(Activity activity, ApplicationLifeCycle.ActivityState state, Bundle bundle) {
                events.add(state.name());
            }
        });
        lifeCycle.addApplicationEventListener(new ApplicationLifeCycle.ApplicationEventListener() {
            @Override
            public void onBackground() {
                events.add("background");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }
        });

        // setup() takes the activity through create, start and resume, which gives the first three
        // events.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Three trim calls in a row yield a single background event: the app reports the
        // background once until it resumes.
        lifeCycle.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        lifeCycle.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        lifeCycle.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        // The first resume after the background brings "resume" before the activity's Resume
        // state. The second pause and resume pair, with no background between them, brings none.
        controller.pause().resume().pause().resume();
        controller.stop().destroy();

        assertEquals(List.of("Create", "Start", "Resume", "background", "Pause", "resume", "Resume",
                "Pause", "Resume", "Stop", "Destory"), events);
    }

    @Test
    public void taskStopsInTheBackgroundAndStartsAfreshOnResume() throws Exception {
        final AtomicInteger created = new AtomicInteger();
        final AtomicInteger runs = new AtomicInteger();
        // A daemon timer, so its thread does not keep the JVM alive. The factory counts the tasks
        // it makes, and the manager runs them with no delay, every 20 ms, and reacts to background
        // and resume because runInBackground is false.
        AppTaskManager manager = new AppTaskManager(new Timer(true), new AppTaskManager.TaskFactory() {
            @Override
            public TimerTask createTask() {
                created.incrementAndGet();
                return new TimerTask() {
                    @Override
                    public void run() {
                        runs.incrementAndGet();
                    }
                };
            }
        }, 0, 20, false);
        // Registers with the lifecycle so that background and resume reach the manager.
        manager.addApplicationEventListener();
        manager.schdule();
        Thread.sleep(200);
        assertTrue(runs.get() > 0);

        // The background cancels the task. The 50 ms wait lets a run already under way finish
        // before the count is taken.
        ApplicationLifeCycle.getInstance().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Thread.sleep(50);
        int stopped = runs.get();
        Thread.sleep(200);
        assertEquals(stopped, runs.get());

        // Starting an activity after the background resumes the app. The manager then builds a
        // second task, because a cancelled TimerTask cannot be scheduled again.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Thread.sleep(200);
        assertEquals(2, created.get());
        assertTrue(runs.get() > stopped);
    }
}
