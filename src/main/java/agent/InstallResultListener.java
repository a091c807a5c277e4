package agent;

import android.app.Activity;
import android.util.Log;

import app.result.ActivityResultData;
import app.result.ResultCallback;
import app.util.AgentUtils;
import com.sysaza.agent.AgentService;
import com.sysaza.agent.AppRunActivity;

public final class InstallResultListener implements ResultCallback {
    public final int kind;
    public final AppRunActivity activity;

    public InstallResultListener(AppRunActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        switch(this.kind) {
            case 0:
                ActivityResultData launchResult = (ActivityResultData) result;

                if (launchResult.resultCode == Activity.RESULT_OK) {
                    this.activity.installApk();
                } else {
                    this.activity.runState = 4;
                }
                break;


            default:
                ActivityResultData installResult = (ActivityResultData) result;
                this.activity.updateMode = false;
                switch (installResult.resultCode) {
                    case Activity.RESULT_OK:
                        if (!AgentUtils.isPackageInstalled(AgentService.getInstance(), this.activity.targetPackage)) {
                            Log.e("NWAGENT-INSTALLER", "onActivityResult: installed package not found");
                        } else {
                            this.activity.runState = 3;
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("NWAGENT-INSTALLER", "onActivityResult: App not installed");
                        this.activity.runState = 4;
                        break;
                    default:
                        Log.e("NWAGENT-INSTALLER", "onActivityResult: Installation failed with result code: " + installResult.resultCode);
                        this.activity.runState = 4;
                        break;
                }
        }
    }
}
