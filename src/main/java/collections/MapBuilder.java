package collections;

/**
 * A map under construction; once readOnly is set it can no longer be changed.
 */
public final class MapBuilder {
    public static final MapBuilder EMPTY = new MapBuilder();

    static {
        EMPTY.readOnly = true;
    }

    public boolean readOnly;
    public int size;

    public void checkMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }
}
