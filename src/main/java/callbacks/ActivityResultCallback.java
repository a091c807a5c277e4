package callbacks;

import agent.test.ThrowingTask;
import app.tester.AuthTest;

import config.RemoteData;

/**
 * Callbacks in one class whose role is chosen by kind; run on the main thread.
 */
public final class ActivityResultCallback implements ThrowingTask {
    public final int kind;
    public final Object target;

    public ActivityResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                // AuthTest: keeps the time of the first authorization, before the second one.
                ((AuthTest) this.target).firstAuthTime = RemoteData.authTimeText;
                break;
        }
    }
}
