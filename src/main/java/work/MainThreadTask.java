package work;

import adapter.WorkCallbackAdapter;

import agent.test.ThrowingTask;

import futures.WorkInput;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable whose work is chosen by {@code mode}: 3 runs a test task and reports how it ended,
 * 4 moves work to the foreground, 5 runs background work.
 */
public final class MainThreadTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    public MainThreadTask(Object first, Object second, Object third, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    public MainThreadTask(AtomicBoolean cancelled, WorkInput input, WorkCallbackAdapter work) {
        this(cancelled, input, work, 5);
    }

    @Override
    public void run() {
        switch (mode) {
            case 3: {
                // first: the task, second: Throwable[1] for its error, third: boolean[1] set once it ended
                Throwable[] error = (Throwable[]) second;
                boolean[] complete = (boolean[]) third;
                try {
                    ((ThrowingTask) first).run();
                } catch (Throwable t) {
                    error[0] = t;
                } finally {
                    complete[0] = true;
                }
                return;
            }
            case 4: {
                // Skipped once the work was cancelled
                if (!((AtomicBoolean) first).get()) {
                    ((WorkInput) second).foreground = (WorkSpec) third;
                }
                return;
            }
            default: {
                if (!((AtomicBoolean) first).get()) {
                    ((WorkCallbackAdapter) third).run((WorkInput) second);
                }
                return;
            }
        }
    }
}
