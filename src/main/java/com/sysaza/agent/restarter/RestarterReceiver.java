package com.sysaza.agent.restarter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.sysaza.agent.AgentService;

/**
 * Keeps AgentService running: an alarm sends this receiver a broadcast every minute, and the
 * receiver starts the service again when it is not running.
 */
public class RestarterReceiver extends BroadcastReceiver {
    public static final long RESTART_INTERVAL_MS = 60000L;

    // Called on every resume; the same PendingIntent replaces the earlier alarm, so one stays set.
    public static void scheduleRestartJob(Context context) {
        Intent intent = new Intent(context, RestarterReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_INTERVAL_MS, RESTART_INTERVAL_MS, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AgentService.isRunning()) {
            Log.i("NWAGENT-RESTARTER", "AgentService is not running, restarting it");
            context.startForegroundService(new Intent(context, AgentService.class));
        }
    }
}
