package intercept;

import coroutines.Continuation;

/**
 * A continuation resumed through its dispatcher; here it resumes its delegate directly.
 */
public final class InterceptedContinuation implements Continuation {
    public final Continuation delegate;

    public InterceptedContinuation(Continuation delegate) {
        this.delegate = delegate;
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }
}
