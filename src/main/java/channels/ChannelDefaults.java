package channels;

/**
 * Defaults for channels created without an explicit buffer size.
 */
public final class ChannelDefaults {
    // Buffer size of a BUFFERED channel
    public static final int capacity = 64;
}
