package dispatch;

import intercept.InterceptedContinuation;

public final class ResumeHelper {

    // Resumes the continuation with value through its interceptor
    public static void resumeCancellable(Object value, InterceptedContinuation continuation) {
        continuation.resumeWith(value);
    }
}
