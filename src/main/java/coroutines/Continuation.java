package coroutines;

/**
 * A suspended computation that is resumed with a value or a base.Failure.
 */
public interface Continuation {
    void resumeWith(Object result);
}
