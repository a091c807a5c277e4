package app.work.constraints;

import android.content.Context;

import work.WorkManagerImpl;

/**
 * Runs the system-alarm commands of one SystemAlarmService on the process's WorkManager,
 * which MainActivity set up.
 */
public final class AppComponent {
    public final Context context;
    public final WorkManagerImpl workManager;

    public AppComponent(Context context) {
        this.context = context.getApplicationContext();
        this.workManager = WorkManagerImpl.delegatedInstance;
    }
}
