package agent;

import com.sysaza.agent.AppLaunchActivity;

import app.headset.HeadsetProfile;

public final class ActionRunnable implements Runnable {
    public final int action;

    public ActionRunnable(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ((AppLaunchActivity) AppLaunchActivity.currentActivity.get()).verifyInstallation();
                return;
            default:
                HeadsetProfile.killRunningApps();
        }
    }
}
