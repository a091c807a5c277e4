/*
 * Binds a saved-state registry to a store owner's lifecycle. attach must be called exactly once
 * while the owner is still INITIALIZED; it runs the onAttach callback and then registers an
 * observer on the owner's lifecycle.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import function.Function0;

import java.util.LinkedHashMap;

import observer.IndexedObserver;
import viewmodel.StoreOwner;

public final class SavedStateController {
    public final Function0 onAttach;

    public final StateRegistry registry;

    public final StoreOwner owner;
    /**
     * An insertion-ordered map, so entries keep the order in which they were added.
     */
    public final LinkedHashMap savers;

    public boolean attached;
    public boolean restoreConsumed;
    public Bundle savedState;
    public boolean enabled;


    public SavedStateController(StoreOwner owner, Function0 onAttach) {
        this.owner = owner;
        this.onAttach = onAttach;
        registry = new StateRegistry();
        savers = new LinkedHashMap();
        enabled = true;
    }

    /**
     * Throws if called after initialization or for a second time. attached is set only after the
     * callback and the observer registration have both completed.
     */
    public final void attach() {
        StoreOwner owner = this.owner;
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        if (attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        onAttach.invoke();
        owner.getLifecycle().addObserver(new IndexedObserver(2, this));
        attached = true;
    }
}
