package net;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Kind 0 runs each task on the handler's thread.
 */
public final class HandlerExecutor implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerExecutor(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable task) {
        this.handler.post(task);
    }
}
