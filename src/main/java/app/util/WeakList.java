package app.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A list of weak references, so listing an object does not keep it alive.
 */
public final class WeakList {
    public final ArrayList items = new ArrayList();

    public final void add(Object item) {
        this.items.add(new WeakReference(item));
    }

    // Drops the entries of this item and those whose object is gone.
    public final void remove(Object item) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            Object current = ((WeakReference) this.items.get(i)).get();
            if (current == null || current == item) {
                this.items.remove(i);
            }
        }
    }
}
