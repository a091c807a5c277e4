// Stands in for androidx.lifecycle.LifecycleRegistry (with Lifecycle.Event): an owner's current state and the observers told of each event.
package androidx.lifecycle;

import java.util.ArrayList;

public class Lifecycle {
    public enum Event {
        ON_CREATE(n_2.CREATED),
        ON_START(n_2.STARTED),
        ON_RESUME(n_2.RESUMED),
        ON_PAUSE(n_2.STARTED),
        ON_STOP(n_2.CREATED),
        ON_DESTROY(n_2.DESTROYED);

        // The state an owner is in after this event.
        public final n_2 target;

        Event(n_2 target) {
            this.target = target;
        }
    }

    // LifecycleEventObserver
    public interface Observer {
        void onStateChanged(s_2 source, Event event);
    }

    public final s_2 owner;
    // The current state.
    public n_2 c = n_2.INITIALIZED;
    public final ArrayList observers = new ArrayList();

    public Lifecycle(s_2 owner) {
        this.owner = owner;
    }

    // addObserver
    public void a(Observer observer) {
        this.observers.add(observer);
    }

    // An event that leaves the state as it is reaches no observer.
    public void handleLifecycleEvent(Event event) {
        if (event.target == this.c) {
            return;
        }
        this.c = event.target;
        // A copy, so an observer may add another while the event is handed out.
        for (Object observer : this.observers.toArray()) {
            ((Observer) observer).onStateChanged(this.owner, event);
        }
    }
}
