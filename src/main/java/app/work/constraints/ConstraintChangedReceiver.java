package app.work.constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.background.systemalarm.SystemAlarmService;

import logging.Logger;

/**
 * A {@link BroadcastReceiver} that asks {@link SystemAlarmService} to re-check constraints
 * whenever it receives a broadcast.
 */
public abstract class ConstraintChangedReceiver extends BroadcastReceiver {
  public static final String TAG = Logger.tagFor("ConstraintProxy");

  /**
   * Every broadcast, whatever its action or extras, becomes one constraints-changed start command
   * for SystemAlarmService; the intent is only logged.
   */
  @Override
  public final void onReceive(Context context, Intent intent) {
    Logger.get().log(TAG, "onReceive : " + intent);
    Intent serviceIntent = new Intent(context, SystemAlarmService.class);
    serviceIntent.setAction(CommandHandler.ACTION_CONSTRAINTS_CHANGED);
    context.startService(serviceIntent);
  }
}
