package agent;

import com.sysaza.agent.MainActivity;

public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.action) {
            case 0:
                this.activity.refreshState();
                return;
            default:
                this.activity.spin();
                return;
        }
    }
}
