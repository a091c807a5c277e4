package work;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names WorkManager's threads "WM.task-N" for the task executor and "androidx.work-N" otherwise.
 */
public final class WorkThreadFactory implements ThreadFactory {
    public final boolean isTaskExecutor;
    public final AtomicInteger threadCount = new AtomicInteger(0);

    public WorkThreadFactory(boolean isTaskExecutor) {
        this.isTaskExecutor = isTaskExecutor;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String prefix = isTaskExecutor ? "WM.task-" : "androidx.work-";
        return new Thread(runnable, prefix + threadCount.incrementAndGet());
    }
}
