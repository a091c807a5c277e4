package execution;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listener on a work's cancellation future: marks the work cancelled. Mode 0 serves foreground
 * work, 1 background work; both do the same.
 */
public final class CompleterHandler implements Runnable {
    public final AtomicBoolean cancelled;
    public final int mode;

    public CompleterHandler(AtomicBoolean cancelled, int mode) {
        this.cancelled = cancelled;
        this.mode = mode;
    }

    @Override
    public void run() {
        cancelled.set(true);
    }
}
