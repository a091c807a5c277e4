package app.base;

import java.util.LinkedHashMap;

import savedstate.SavedStateProvider;

/**
 * The saved-state registry as the activities see it: providers registered by key, each asked for
 * its Bundle when the activity saves its state (in the order they were added).
 */
public class LifecycleRegistry {
    public final LinkedHashMap providers = new LinkedHashMap();

    public final void addCallback(String key, SavedStateProvider provider) {
        this.providers.put(key, provider);
    }
}
