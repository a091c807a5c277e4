package work;

import android.content.Context;

import coroutines.Continuation;
import intercept.InterceptedContinuation;

public final class WorkManagerFactory {

    // A new WorkManager instance; MainActivity stores it in WorkManagerImpl.defaultInstance once per process
    public static WorkManagerImpl create(Context context, WorkManagerConfig configuration) {
        return new WorkManagerImpl(context.getApplicationContext(), configuration);
    }

    public static InterceptedContinuation intercepted(Continuation continuation) {
        if (continuation instanceof InterceptedContinuation) {
            return (InterceptedContinuation) continuation;
        }
        return new InterceptedContinuation(continuation);
    }
}
