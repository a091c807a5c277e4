package results;

/**
 * Receives the result of a ResultCallable on the handler's thread.
 */
public interface ResultHolder {
    void onResult(Object result);
}
