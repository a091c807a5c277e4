package network;

/**
 * One attempt per request; timeoutMs bounds both connecting and reading.
 */
public final class TimeoutRetryPolicy {
    public final int timeoutMs;

    public TimeoutRetryPolicy(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
