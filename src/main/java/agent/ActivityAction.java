package agent;

import android.util.Log;

import com.sysaza.agent.AppLaunchActivity;

import agent.request.BackgroundTask;

import org.json.JSONException;

public final class ActivityAction implements Runnable {
    public final int action;
    public final AppLaunchActivity activity;

    public ActivityAction(AppLaunchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppLaunchActivity appLaunchActivity = this.activity;
        switch (this.action) {
            default: {
                appLaunchActivity.verifyInstallation();
                break;
            }
            case 5: {
                Log.i("NWAGENT-LAUNCHER", "Cancelled");
                BackgroundTask installTask = appLaunchActivity.installer;
                if (installTask != null) {
                    installTask.state = 5;
                }
                BackgroundTask downloadTask = appLaunchActivity.downloader;
                if (downloadTask != null) {
                    downloadTask.state = 5;
                }
                appLaunchActivity.finish();
                break;
            }
            case 4: {
                try {
                    appLaunchActivity.checkForUpdates();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case 3: {
                try {
                    appLaunchActivity.startDownload();
                } catch (JSONException e2) {
                    throw new RuntimeException(e2);
                }
                break;
            }
            case 2: {
                appLaunchActivity.requestInstallPermission();
                break;
            }
            case 1: {
                appLaunchActivity.updateProgress();
                appLaunchActivity.scheduleStateCheck(100);
                break;
            }
            case 0: {
                appLaunchActivity.finish();
            }
        }
    }
}
