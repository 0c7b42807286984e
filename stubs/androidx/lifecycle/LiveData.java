// Stand-in for androidx.lifecycle.LiveData (lifecycle-livedata is not served as a jar here): delivers
// values to observers whose owner is at least STARTED, each version at most once; postValue goes through the main looper.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Object lock = new Object();
    private final Map<Observer<? super T>, ObserverWrapper> observers = new LinkedHashMap<>();
    private Object data;
    private Object pendingData = NOT_SET;
    private int version;
    private boolean dispatching, invalidated;

    public LiveData(T value) {
        data = value;
        version = 0;
    }

    public LiveData() {
        data = NOT_SET;
        version = -1;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    /**
     * There is no main-thread check here, unlike the library, which throws IllegalStateException
     * off the main thread; re-adding an observer already held under another owner silently returns
     * here, where the library throws IllegalArgumentException.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        if (observers.containsKey(observer)) return;
        ObserverWrapper w = new ObserverWrapper(owner, observer);
        observers.put(observer, w);
        owner.getLifecycle().addObserver(w);
    }

    public void removeObserver(Observer<? super T> observer) {
        ObserverWrapper w = observers.remove(observer);
        if (w == null) return;
        w.owner.getLifecycle().removeObserver(w);
        w.active = false;
    }

    protected void postValue(T value) {
        boolean postTask;
        synchronized (lock) {
            postTask = pendingData == NOT_SET;
            pendingData = value;
        }
        if (!postTask) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            Object newValue;
            synchronized (lock) {
                newValue = pendingData;
                pendingData = NOT_SET;
            }
            @SuppressWarnings("unchecked") T v = (T) newValue;
            setValue(v);
        });
    }

    /**
     * This runs on any thread in this stub, unlike the library, whose setValue throws
     * IllegalStateException when called off the main thread.
     */
    protected void setValue(T value) {
        version++;
        data = value;
        dispatchingValue(null);
    }

    private void dispatchingValue(ObserverWrapper initiator) {
        if (dispatching) {
            invalidated = true;
            return;
        }
        dispatching = true;
        do {
            invalidated = false;
            if (initiator != null) {
                considerNotify(initiator);
                initiator = null;
            } else {
                for (ObserverWrapper w : new ArrayList<>(observers.values())) {
                    considerNotify(w);
                    if (invalidated) break;
                }
            }
        } while (invalidated);
        dispatching = false;
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(ObserverWrapper w) {
        if (!w.active) return;
        if (!w.shouldBeActive()) {
            w.active = false;
            return;
        }
        if (w.lastVersion >= version) return;
        w.lastVersion = version;
        w.observer.onChanged((T) data);
    }

    private class ObserverWrapper implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        ObserverWrapper(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean shouldBeActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            boolean newActive = shouldBeActive();
            if (newActive == active || observers.get(observer) != this) return;
            active = newActive;
            if (active) dispatchingValue(this);
        }
    }
}
