package com.misarel.gsp.android;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task from its factory on a timer, and, unless it runs in the background, cancels it when
 * the app goes to the background and schedules a fresh one on resume (a TimerTask runs only once
 * scheduled).
 */
public class AppTaskManager implements ApplicationLifeCycle.ApplicationEventListener {
    private final Timer timer;
    private final TaskFactory factory;
    private final long delay;
    private final long period;
    private final boolean runInBackground;
    private TimerTask task;

    public AppTaskManager(Timer timer, TaskFactory factory, long delay, long period, boolean runInBackground) {
        this.timer = timer;
        this.factory = factory;
        this.delay = delay;
        this.period = period;
        this.runInBackground = runInBackground;
    }

    public synchronized void schdule() {
        if (task != null) {
            task.cancel();
        }
        task = factory.createTask();
        timer.schedule(task, delay, period);
    }

    public void addApplicationEventListener() {
        ApplicationLifeCycle lifeCycle = ApplicationLifeCycle.getInstance();
        if (lifeCycle != null) {
            lifeCycle.addApplicationEventListener(this);
        }
    }

    @Override
    public synchronized void onBackground() {
        if (!runInBackground && task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public synchronized void onResume() {
        if (!runInBackground) {
            schdule();
        }
    }

    public interface TaskFactory {
        TimerTask createTask();
    }
}
