package callback;

import android.util.Log;

import app.result.ActivityResultData;
import app.result.ResultCallback;
import com.sysaza.agent.AppUninstallActivity;

/**
 * Result callbacks in one class whose role is chosen by kind.
 */
public final class UninstallResultCallback implements ResultCallback {
    public final int kind;
    public final Object target;

    public UninstallResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
            case 3:
                // The system's uninstall dialog has answered: the screen, which shows nothing, closes.
                AppUninstallActivity activity = (AppUninstallActivity) this.target;
                Log.i("NWAGENT-INSTALLER", "Uninstall of " + activity.packageName + " returned " + ((ActivityResultData) result).resultCode);
                activity.finish();
                break;
        }
    }
}
