// Stands in for androidx.lifecycle.LifecycleRegistry: an owner's current state and the observers told of each event.
package androidx.lifecycle;

import java.util.ArrayList;

public class LifecycleRegistry extends Lifecycle {
    public final LifecycleOwner owner;
    private State currentState = State.INITIALIZED;
    public final ArrayList observers = new ArrayList();

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        this.observers.add(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        this.observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return this.currentState;
    }

    // An event that leaves the state as it is reaches no observer.
    public void handleLifecycleEvent(Event event) {
        if (event.getTargetState() == this.currentState) {
            return;
        }
        this.currentState = event.getTargetState();
        // A copy, so an observer may add another while the event is handed out.
        for (Object observer : this.observers.toArray()) {
            ((LifecycleEventObserver) observer).onStateChanged(this.owner, event);
        }
    }
}
