package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sysaza.agent.AppRunActivity;

import util.BitUtils;

/**
 * A broadcast receiver whose role is chosen by kind: 3 takes InstallResultReceiver's
 * INSTALL_SUCCESS / INSTALL_FAILURE broadcasts for an AppRunActivity.
 */
public final class QueuedRequest extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public QueuedRequest(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 3:
                // Success lets the progress loop launch the target (state 3); failure ends the flow
                // (state 4), as the installer screen's result does.
                AppRunActivity activity = (AppRunActivity) this.target;
                // only the screen whose install is under way (state 2) takes the result
                if (!BitUtils.isEqual(activity.runState, 2)) {
                    return;
                }
                activity.updateMode = false;
                if (AppRunActivity.INSTALL_SUCCESS_ACTION.equals(intent.getAction())) {
                    activity.runState = 3;
                } else {
                    Log.e("NWAGENT-INSTALLER", "Installation failed for " + activity.targetPackage);
                    activity.runState = 4;
                }
                return;
        }
    }
}
