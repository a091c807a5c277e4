package channels;

/**
 * A buffered channel that never makes a sender wait: when full it applies onBufferOverflow
 * (2 drops the oldest element, 3 drops the newest).
 */
public class OverflowChannel extends BufferedChannel {
    public final int onBufferOverflow;

    public OverflowChannel(int capacity, int onBufferOverflow) {
        super(capacity);
        this.onBufferOverflow = onBufferOverflow;
    }
}
