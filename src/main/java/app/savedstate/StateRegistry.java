package app.savedstate;

import android.os.Bundle;

import app.base.LifecycleRegistry;

import java.util.Map;

import savedstate.SavedStateProvider;

/**
 * The saved-state registry of one owner: saves each provider's Bundle under its key.
 */
public final class StateRegistry extends LifecycleRegistry {
    public static final String SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

    public final void performSave(Bundle outState) {
        Bundle components = new Bundle();
        for (Object entry : this.providers.entrySet()) {
            Map.Entry provider = (Map.Entry) entry;
            components.putBundle((String) provider.getKey(), ((SavedStateProvider) provider.getValue()).saveState());
        }
        if (!components.isEmpty()) {
            outState.putBundle(SAVED_COMPONENTS_KEY, components);
        }
    }
}
