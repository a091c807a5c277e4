package app.offline;

import android.os.Handler;
import android.os.Looper;

import app.base.ActivityContext;

/**
 * A check that runs on the main looper once a second from its creation until active is set false.
 * Subclasses override the check they make.
 */
public class OfflineBaseTask implements Runnable {
    public final ActivityContext activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean active = true;

    public OfflineBaseTask(ActivityContext activity) {
        this.activity = activity;
        // Posted, so the creator sets the subclass's fields before the first check.
        this.handler.post(this);
    }

    @Override
    public final void run() {
        if (!this.active) {
            return;
        }
        checkOfflineMode();
        pingService();
        this.handler.postDelayed(this, 1000L);
    }

    public void checkOfflineMode() {
    }

    public void pingService() {
    }
}
