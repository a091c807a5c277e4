package tasks;

import agent.AgentMessenger;
import agent.LaunchException;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.util.AgentUtils;

import com.sysaza.agent.AppLaunchActivity;

/**
 * A delayed step whose role is chosen by kind: 5 launches an AppLaunchActivity's target once the
 * package (arg) shows as installed; 7 registers an AgentMessenger (arg) for its role's actions.
 */
public final class DelayedInstallCheck implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DelayedInstallCheck(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                AppLaunchActivity activity = (AppLaunchActivity) this.target;
                // A package gone again goes back through verifyInstallation, which shows the error.
                if (!AgentUtils.isPackageInstalled(activity, (String) this.arg)) {
                    activity.verifyInstallation();
                    return;
                }
                try {
                    activity.launchTargetApp();
                } catch (LaunchException e) {
                    activity.state = 9;
                    activity.showErrorMessage(e.getMessage());
                }
                return;
            case 7:
                // The agent (role 1) takes client requests and responses, a client (role 2) the
                // agent's; other apps send them, so the receiver is exported.
                AgentMessenger messenger = (AgentMessenger) this.target;
                String from = messenger.role == 2 ? "AGENT" : "CLIENT";
                IntentFilter filter = new IntentFilter();
                filter.addAction("NWMSGACTION_" + from + "_REQUEST");
                filter.addAction("NWMSGACTION_" + from + "_RESPONSE");
                messenger.context.registerReceiver((BroadcastReceiver) this.arg, filter, Context.RECEIVER_EXPORTED);
                return;
        }
    }
}
