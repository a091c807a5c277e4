package agent;

/**
 * A launch or download failure whose message is shown to the user as it is.
 */
public final class LaunchException extends Exception {
    public LaunchException(String message) {
        super(message);
    }
}
