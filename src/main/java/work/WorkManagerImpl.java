package work;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * The WorkManager instance. delegatedInstance is the instance in use, defaultInstance the default
 * one; both are set under lock (MainActivity.onCreate).
 */
public final class WorkManagerImpl {
    public static WorkManagerImpl delegatedInstance;
    public static WorkManagerImpl defaultInstance;
    public static final Object lock = new Object();

    public final Context context;
    public final WorkManagerConfig configuration;
    public final Executor taskExecutor;

    public WorkManagerImpl(Context context, WorkManagerConfig configuration) {
        this.context = context;
        this.configuration = configuration;
        this.taskExecutor = configuration.taskExecutor;
    }
}
