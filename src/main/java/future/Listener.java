package future;

import java.util.concurrent.Executor;

/**
 * One listener of a futures.CompletionHandler: the task, the executor it runs on, and the next
 * listener in the list.
 */
public final class Listener {
    public final Runnable task;
    public final Executor executor;
    public Listener next;

    public Listener(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
