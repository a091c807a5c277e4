// Stands in for androidx.work's SystemAlarmService: the service that runs WorkManager's system-alarm commands.
package androidx.work.impl.background.systemalarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.work.constraints.AppComponent;
import app.work.constraints.CommandHandler;

import logging.Logger;

public class SystemAlarmService extends Service {
    public static final String TAG = Logger.tagFor("SystemAlarmService");

    public AppComponent dispatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        dispatcher = new AppComponent(this);
    }

    // Each start carries one command; the service stops once it is handled
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            CommandHandler.onHandleIntent(this, intent, startId, dispatcher);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
