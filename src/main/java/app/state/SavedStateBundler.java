/*
 * Supplies the saved-state Bundle for an activity, and its behaviour depends on a mode fixed at
 * construction. In mode 0 it calls markState on the fragment manager until that returns false,
 * then moves the fragment lifecycle to ON_STOP and returns an empty Bundle. In any other mode it
 * copies the result registry's key-to-request-code map, its launched keys and its pending results
 * into four Bundle entries.
 */
package app.state;

import app.base.ActivityContext;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import result.ResultRegistry;

import savedstate.SavedStateProvider;

public final class SavedStateBundler implements SavedStateProvider {
    public final int mode;
    public final ActivityContext activity;

    public SavedStateBundler(ActivityContext activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Mode 0 stops the fragments and reports ON_STOP; any other mode saves the result registry.
    @Override
    public final Bundle saveState() {
        switch (mode) {
            case 0:
                ActivityContext current;
                do {
                    // The field is read again on each pass, and the loop runs until markState
                    // returns false.
                    current = this.activity;
                } while (ActivityContext.markState(current.fragments.manager));
                current.fragmentLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                return new Bundle();

            default:
                Bundle bundle = new Bundle();
                ResultRegistry registry = this.activity.resultRegistry;
                LinkedHashMap keyToRc = registry.keyToRc;
                // values() here and keySet() on the next line walk the same LinkedHashMap in
                // insertion order, so the i-th request code pairs with the i-th key.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(keyToRc.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(keyToRc.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.launchedKeys));
                // The copy constructor takes a snapshot of the mappings, so later changes to the
                // registry's bundle do not change what is saved.
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", new Bundle(registry.pendingResults));
                return bundle;
        }
    }
}
