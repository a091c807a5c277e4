// Stands in for androidx.work's ConstraintProxyUpdateReceiver: turns the ConstraintProxy receivers on or off.
package androidx.work.impl.background.systemalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.work.constraints.BackgroundTask;

import logging.Logger;

import work.WorkManagerImpl;


public class ConstraintProxyUpdateReceiver extends BroadcastReceiver {
    public static final String TAG = Logger.tagFor("ConstrntProxyUpdtRecvr");

    // The proxies are switched on WorkManager's task executor; the broadcast finishes after that
    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastReceiver.PendingResult pendingResult = goAsync();
        WorkManagerImpl.delegatedInstance.taskExecutor.execute(new BackgroundTask(intent, context, pendingResult, 0));
    }
}
