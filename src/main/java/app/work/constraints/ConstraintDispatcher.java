package app.work.constraints;

import logging.Logger;

/**
 * Starts and stops the work whose constraints were met (ConstraintTaskRunner mode 0 starts, any
 * other mode stops).
 */
public final class ConstraintDispatcher {
    public static final String TAG = Logger.tagFor("DelayMetCommandHandler");

    public boolean started;

    public static void start(ConstraintDispatcher dispatcher) {
        Logger.get().log(TAG, "Starting work");
        dispatcher.started = true;
    }

    public static void stop(ConstraintDispatcher dispatcher) {
        Logger.get().log(TAG, "Stopping work");
        dispatcher.started = false;
    }
}
