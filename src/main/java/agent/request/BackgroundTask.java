package agent.request;

import agent.LaunchException;

import android.app.Activity;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Each task owns a single-thread executor, so its work runs in submission order; state starts at
 * 1.
 */
public abstract class BackgroundTask {
    public int state;
    public Activity activity;
    public final ExecutorService executor;
    public Exception error = null;

    public BackgroundTask(Activity act) {
        this.state = 1;
        this.executor = Executors.newSingleThreadExecutor();
        this.activity = act;
    }

    public abstract void doInBackground() throws IOException, LaunchException;

    public Exception transformError(Exception e) {
        return e;
    }

    public final void shutdownExecutor() {
        ExecutorService executorService = this.executor;
        if (executorService == null) {
            return;
        }
        try {
            executorService.shutdown();
            // Running work gets up to 500 ms to finish before it is interrupted.
            if (!executorService.awaitTermination(500L, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            // If interrupted while waiting, it forces shutdown rather than waiting again.
            executorService.shutdownNow();
        }
    }

    // Called once the task has ended (done, failed or cancelled).
    public final void release() {
        shutdownExecutor();
    }

    @Override
    public void finalize() throws Throwable {
        shutdownExecutor();
        super.finalize();
    }
}
