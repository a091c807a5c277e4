package exceptions;

/**
 * Unchecked wrapper for a failure during startup.
 */
public final class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
