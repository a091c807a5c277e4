package agent;

import android.util.Log;
import android.view.View;

import com.sysaza.agent.AppLaunchActivity;

import agent.request.BackgroundTask;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final AppLaunchActivity activity;

    public ActivityClickListener(AppLaunchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppLaunchActivity appLaunchActivity = this.activity;
        switch (this.action) {
            default: {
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
            case 0: {
                Log.i("NWAGENT-LAUNCHER", "Confirmed");
                Runnable runnable = appLaunchActivity.pendingAction;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }
}
