package tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Run on the main thread; its role is chosen by kind: 3 runs the next step of a self-test
 * TestRunner (target) after delay ms.
 */
public final class StepRunnable implements Runnable {
    public final int delay;
    public final int kind;
    public final Object target;

    public StepRunnable(int delay, int kind, Object target) {
        this.delay = delay;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                new Handler(Looper.getMainLooper()).postDelayed((Runnable) this.target, this.delay);
                return;
        }
    }
}
