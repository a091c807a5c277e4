package res;

/**
 * Resource look-ups: each thread keeps its own scratch value.
 */
public final class ResourceCache {
    public static final ThreadLocal threadCache = new ThreadLocal();
}
