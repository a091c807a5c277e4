package observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.base.ActivityContext;
import app.savedstate.SavedStateController;

/**
 * Lifecycle observers in one class whose role is chosen by kind.
 */
public final class IndexedObserver implements LifecycleEventObserver {
    public final int kind;
    public final Object target;

    public IndexedObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (this.kind) {
            case 1:
                // The fragments follow the activity's lifecycle.
                ((ActivityContext) this.target).fragmentLifecycle.handleLifecycleEvent(event);
                break;
            case 2: {
                // State may be saved from start to stop.
                SavedStateController controller = (SavedStateController) this.target;
                if (event == Lifecycle.Event.ON_START) {
                    controller.enabled = true;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    controller.enabled = false;
                }
                break;
            }
        }
    }
}
