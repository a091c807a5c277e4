package app.work.constraints;

import android.content.Context;

import y0.r_2;

/**
 * Runs the system-alarm commands of one SystemAlarmService on the process's WorkManager
 * (container), which MainActivity set up.
 */
public final class AppComponent {
    public final Context context;
    public final r_2 container;

    public AppComponent(Context context) {
        this.context = context.getApplicationContext();
        this.container = r_2.k;
    }
}
