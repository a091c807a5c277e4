package future;

/**
 * A thread waiting for a future, linked to the next waiter.
 */
public final class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter() {
        this.thread = Thread.currentThread();
    }
}
