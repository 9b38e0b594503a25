/*
 * Detects app foreground and background by counting resumed activities. init registers the tracker
 * with the Application. onActivityResumed and onActivityPaused move the counter, and listeners are
 * called only when the count goes from 0 to 1 or from 1 to 0. The other lifecycle callbacks are
 * empty.
 */
package it.dortevio.mobile.plast18.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tracks whether any activity of the app is resumed, notifying listeners on each change. */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * CopyOnWriteArrayList lets a listener be added while the list is being iterated, without a
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Number of activities currently between resume and pause.
     */
    private int resumed;

    public static Foreground init(Application application) {
        Foreground tracker = new Foreground();
        application.registerActivityLifecycleCallbacks(tracker);
        return tracker;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Post-increment tests the old value, so only the first resume after a count of 0 notifies
        // listeners. Because Android pauses the old activity before resuming the next one,
        // switching activities fires background and then foreground.
        if (resumed++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The resumed > 0 guard keeps the count from going negative when a pause arrives without a
        // resume the tracker saw, for example for an activity already resumed before init.
        if (resumed > 0 && --resumed == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
