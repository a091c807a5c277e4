package futures;

import future.Listener;

import java.util.concurrent.Executor;

/**
 * A future that is completed once with set; listeners run on their executors when it completes,
 * or at once when added afterwards.
 */
public class CompletionHandler {
    public Object value;
    public boolean done;
    public Listener listeners;

    public void addListener(Runnable task, Executor executor) {
        synchronized (this) {
            if (!done) {
                Listener listener = new Listener(task, executor);
                listener.next = listeners;
                listeners = listener;
                return;
            }
        }
        executor.execute(task);
    }

    /**
     * Returns false when already completed. Listeners run in the order they were added.
     */
    public boolean set(Object value) {
        Listener head;
        synchronized (this) {
            if (done) {
                return false;
            }
            this.value = value;
            done = true;
            head = listeners;
            listeners = null;
        }
        // The list was built newest first; reverse it
        Listener reversed = null;
        while (head != null) {
            Listener next = head.next;
            head.next = reversed;
            reversed = head;
            head = next;
        }
        for (Listener l = reversed; l != null; l = l.next) {
            l.executor.execute(l.task);
        }
        return true;
    }

    public synchronized boolean isDone() {
        return done;
    }
}
