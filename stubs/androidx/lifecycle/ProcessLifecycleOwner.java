// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process is not served as a jar here):
// CREATED at first, STARTED/RESUMED while any activity is started/resumed, fed by the app's ActivityLifecycleCallbacks.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private Application app;
    private int started, resumed;

    // A new application (e.g. the next Robolectric test) gets a fresh owner.
    public static LifecycleOwner get() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || (app != null && app != instance.app)) {
            instance = new ProcessLifecycleOwner();
            instance.attach(app);
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    private void attach(Application application) {
        app = application;
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (application == null) return;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}

            @Override public void onActivityStarted(Activity a) {
                if (++started == 1) registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }

            @Override public void onActivityResumed(Activity a) {
                if (++resumed == 1) registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }

            @Override public void onActivityPaused(Activity a) {
                // ON_PAUSE and ON_STOP go out as soon as the count reaches zero, unlike the
                // library, which delays them briefly so that an activity recreated by a
                // configuration change does not toggle the process state.
                if (resumed > 0 && --resumed == 0) registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }

            @Override public void onActivityStopped(Activity a) {
                if (started > 0 && --started == 0) registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
        });
    }
}
