package ui;

import java.util.WeakHashMap;

/**
 * Per-view data, keyed weakly by view.
 */
public final class ViewRegistry {
    public static WeakHashMap views = new WeakHashMap();
}
