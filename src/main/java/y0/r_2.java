package y0;

import android.content.Context;

import java.util.concurrent.Executor;

import work.WorkManagerConfig;

/**
 * The WorkManager instance. k is the instance in use, l the default one; both are set under the
 * lock m (MainActivity.onCreate).
 */
public final class r_2 {
    public static r_2 k;
    public static r_2 l;
    public static final Object m = new Object();

    public final Context context;
    public final WorkManagerConfig configuration;
    public final Executor taskExecutor;

    public r_2(Context context, WorkManagerConfig configuration) {
        this.context = context;
        this.configuration = configuration;
        this.taskExecutor = configuration.taskExecutor;
    }
}
