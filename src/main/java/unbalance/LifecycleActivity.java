/*
 * Forwards the activity's callbacks to a LifecycleRegistry: up events after super and down events
 * before it, so observers see ON_CREATE once the base activity is set up and ON_PAUSE, ON_STOP and
 * ON_DESTROY while it still runs.
 */
package unbalance;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * AdMobActivity as a LifecycleOwner, so PurchaseActivity can observe LiveData and add the billing
 * lifecycle observer.
 */
public abstract class LifecycleActivity extends AdMobActivity implements LifecycleOwner {
    /**
     * Observers added later are brought up to the current state by the registry.
     */
    private final LifecycleRegistry m_registry = new LifecycleRegistry(this);

    @Override public Lifecycle getLifecycle() { return m_registry; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An observer such as BillingDataSource starts its store connection on this event.
        m_registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override protected void onStart() {
        super.onStart();
        m_registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override protected void onResume() {
        super.onResume();
        m_registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override protected void onPause() {
        m_registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override protected void onStop() {
        m_registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override protected void onDestroy() {
        m_registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
