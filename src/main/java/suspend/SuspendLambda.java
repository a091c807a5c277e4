package suspend;

import coroutines.Continuation;
import function.Function2;

/**
 * A suspending block of two arguments; create makes the continuation that runs it.
 */
public abstract class SuspendLambda implements Function2, Continuation {

    public Continuation create(Object value, Continuation completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }
}
