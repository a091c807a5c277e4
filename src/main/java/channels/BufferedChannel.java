package channels;

/**
 * A channel that holds up to capacity elements before a sender has to wait.
 */
public class BufferedChannel {
    // Marks a slot that holds no element
    public static final Object sentinel = new Object();

    public final int capacity;

    public BufferedChannel(int capacity) {
        this.capacity = capacity;
    }
}
