package responses;

/**
 * A failed network request. errorInfo holds the HTTP answer when there was one (an error status,
 * or 408 for a timeout); it is null when no answer came, e.g. a refused connection.
 */
public final class WorkResult extends Exception {
    public final ErrorInfo errorInfo;

    public WorkResult(ErrorInfo errorInfo, String message) {
        super(message);
        this.errorInfo = errorInfo;
    }

    public WorkResult(Throwable cause) {
        super(cause);
        this.errorInfo = null;
    }
}
