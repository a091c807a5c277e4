package helper;

/**
 * Told when emoji metadata could not be loaded.
 */
public interface LoaderCallback {
    void onFailed(Throwable throwable);
}
