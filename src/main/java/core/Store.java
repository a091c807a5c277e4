package core;

import java.util.HashMap;

/**
 * The objects an activity keeps across configuration changes, by key; cleared when the activity is
 * destroyed for good.
 */
public final class Store {
    public final HashMap values = new HashMap();

    public final void clear() {
        this.values.clear();
    }
}
