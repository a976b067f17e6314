// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process): the app's lifecycle, driven by its
// activities through Application.ActivityLifecycleCallbacks. get() registers the callbacks on first use, taking the
// Application from the framework (ActivityThread.currentApplication()); activities already started before that are
// not seen. State starts at CREATED; ON_START/ON_RESUME when the first activity starts/resumes, ON_PAUSE/ON_STOP
// when the last one pauses/stops (not during a configuration change). Observers are adapted by lifecycle-common's
// Lifecycling (reflective @OnLifecycleEvent dispatch) and caught up to the current state when added.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;
    private final ProcessLifecycle lifecycle = new ProcessLifecycle();

    private ProcessLifecycleOwner() {}

    public static synchronized ProcessLifecycleOwner get() {
        if (instance == null) {
            instance = new ProcessLifecycleOwner();
            Application app = ActivityThread.currentApplication();
            if (app != null) app.registerActivityLifecycleCallbacks(instance.lifecycle);
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() { return lifecycle; }

    private final class ProcessLifecycle extends Lifecycle implements Application.ActivityLifecycleCallbacks {
        private final Map<LifecycleObserver, Entry> observers = new LinkedHashMap<>();
        private final Set<Activity> started = new HashSet<>();
        private final Set<Activity> resumed = new HashSet<>();
        private State state = State.CREATED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> addObserver(observer));
                return;
            }
            if (observers.containsKey(observer)) return;
            observers.put(observer, new Entry(Lifecycling.lifecycleEventObserver(observer)));
            sync(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() { return state; }

        // Moves up only if below target (up == true), down only if above it.
        private void moveTo(State target, boolean up) {
            if (up ? state.compareTo(target) >= 0 : state.compareTo(target) <= 0) return;
            state = target;
            for (LifecycleObserver o : new ArrayList<>(observers.keySet())) sync(o);
        }

        // Steps one observer, event by event, to the current state; stops if it is removed meanwhile.
        private void sync(LifecycleObserver o) {
            Entry en = observers.get(o);
            while (en != null && en.state != state && observers.get(o) == en) {
                Event e = en.state.compareTo(state) < 0 ? Event.upFrom(en.state) : Event.downFrom(en.state);
                en.state = e.getTargetState();
                en.adapter.onStateChanged(ProcessLifecycleOwner.this, e);
            }
        }

        @Override
        public void onActivityStarted(Activity a) {
            if (started.add(a) && started.size() == 1) moveTo(State.STARTED, true);
        }

        @Override
        public void onActivityResumed(Activity a) {
            onActivityStarted(a);
            if (resumed.add(a) && resumed.size() == 1) moveTo(State.RESUMED, true);
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (resumed.remove(a) && resumed.isEmpty() && !a.isChangingConfigurations()) moveTo(State.STARTED, false);
        }

        @Override
        public void onActivityStopped(Activity a) {
            if (started.remove(a) && started.isEmpty() && !a.isChangingConfigurations()) moveTo(State.CREATED, false);
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            resumed.remove(a);
            started.remove(a);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
    }

    private static final class Entry {
        final LifecycleEventObserver adapter;
        Lifecycle.State state = Lifecycle.State.INITIALIZED;

        Entry(LifecycleEventObserver adapter) { this.adapter = adapter; }
    }
}
