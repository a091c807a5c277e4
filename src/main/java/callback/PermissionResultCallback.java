package callback;

import android.app.Activity;

import agent.AgentSettings;
import app.result.ActivityResultData;
import app.result.ResultCallback;
import com.sysaza.agent.AppLaunchActivity;

/**
 * Permission results in one class whose role is chosen by kind: 2 is
 * AppLaunchActivity's return from the unknown-sources settings, 4 MainActivity's permission
 * result.
 */
public final class PermissionResultCallback implements ResultCallback {
    public final int kind;
    public final Activity activity;

    public PermissionResultCallback(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        ActivityResultData data = (ActivityResultData) result;
        switch (this.kind) {
            case 2: {
                AppLaunchActivity launcher = (AppLaunchActivity) this.activity;
                // Settings answers RESULT_OK once the agent may install packages; the install
                // then goes on.
                if (data.resultCode == Activity.RESULT_OK) {
                    launcher.startInstallation();
                } else {
                    launcher.state = 9;
                    launcher.showErrorMessage("Installation failed: Permission denied.");
                }
                break;
            }
            case 4:
                // As MainActivity.onRequestPermissionsResult: granted permissions enable the agent.
                if (data.resultCode == Activity.RESULT_OK) {
                    AgentSettings.permissionsGranted = true;
                }
                break;
        }
    }
}
