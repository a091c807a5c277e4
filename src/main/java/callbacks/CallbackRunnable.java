package callbacks;

import results.ResultHolder;

/**
 * Runnable whose work is chosen by {@code mode}: 4 hands the result in second to the holder in
 * first.
 */
public final class CallbackRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int mode;
    public final boolean flag;

    public CallbackRunnable(Object first, Object second, int mode, boolean flag) {
        this.first = first;
        this.second = second;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (mode) {
            case 4:
                ((ResultHolder) first).onResult(second);
                break;
        }
    }
}
