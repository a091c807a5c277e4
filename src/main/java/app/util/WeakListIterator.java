package app.util;

import java.util.Iterator;

/**
 * Walks a WeakList; next() returns the WeakReference, whose object may be gone.
 */
public final class WeakListIterator implements Iterator {
    public final WeakList list;
    public int index;

    public WeakListIterator(WeakList list) {
        this.list = list;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.list.items.size();
    }

    @Override
    public final Object next() {
        return this.list.items.get(this.index++);
    }
}
