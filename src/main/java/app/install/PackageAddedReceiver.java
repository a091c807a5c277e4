package app.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import agent.ActionRunnable;
import agent.ApkInstallTask;

/**
 * Receivers in one class whose role is chosen by kind: 2 is ApkInstallTask's
 * PACKAGE_ADDED receiver, which has AppLaunchActivity verify the install once the task's package
 * arrived.
 */
public final class PackageAddedReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public PackageAddedReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 2:
                ApkInstallTask task = (ApkInstallTask) this.owner;
                Uri data = intent.getData();
                if (data != null && task.packageName.equals(data.getSchemeSpecificPart())) {
                    new Handler(Looper.getMainLooper()).post(new ActionRunnable(0));
                }
                break;
        }
    }
}
