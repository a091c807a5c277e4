package work;

import android.content.Context;

import coroutines.Continuation;
import intercept.InterceptedContinuation;
import y0.r_2;

public final class WorkManagerFactory {

    // A new WorkManager instance; MainActivity stores it in r_2 once per process
    public static r_2 create(Context context, WorkManagerConfig configuration) {
        return new r_2(context.getApplicationContext(), configuration);
    }

    public static InterceptedContinuation intercepted(Continuation continuation) {
        if (continuation instanceof InterceptedContinuation) {
            return (InterceptedContinuation) continuation;
        }
        return new InterceptedContinuation(continuation);
    }
}
