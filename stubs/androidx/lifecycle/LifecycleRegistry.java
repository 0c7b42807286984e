// Stand-in for androidx.lifecycle.LifecycleRegistry (lifecycle-runtime is not served as a jar here):
// keeps a state per observer and dispatches the up/down events to each one, in order.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    /**
     * There is no main-thread check here, unlike the library's registry, which by default throws
     * when called off the main thread.
     */
    public void setCurrentState(State newState) {
        if (state == newState) return;
        boolean down = newState.compareTo(state) < 0;
        state = newState;
        List<ObserverWithState> copy = new ArrayList<>(observers.values());
        if (down) Collections.reverse(copy);
        for (ObserverWithState o : copy) o.sync();
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) return;
        ObserverWithState o = new ObserverWithState(observer,
                state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, o);
        o.sync();
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    private class ObserverWithState {
        final LifecycleObserver key;
        final LifecycleEventObserver observer;
        State state;

        ObserverWithState(LifecycleObserver key, State initial) {
            this.key = key;
            this.observer = Lifecycling.lifecycleEventObserver(key);
            this.state = initial;
        }

        // Steps towards the registry's current state (read again after each event, since observers may change it).
        void sync() {
            while (observers.get(key) == this && state != LifecycleRegistry.this.state) {
                Event event = state.compareTo(LifecycleRegistry.this.state) < 0
                        ? Event.upFrom(state) : Event.downFrom(state);
                if (event == null) return;
                state = event.getTargetState();
                observer.onStateChanged(owner, event);
            }
        }
    }
}
