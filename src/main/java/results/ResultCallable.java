package results;

/**
 * Work whose result is posted back to a ResultHolder (BackgroundTask mode 2).
 */
public interface ResultCallable {
    Object call() throws Exception;
}
