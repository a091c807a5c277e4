package app.work.constraints;

import android.content.Context;
import android.content.Intent;

import logging.Logger;

/**
 * Handles the commands SystemAlarmService is started with.
 */
public final class CommandHandler {
    public static final String TAG = Logger.tagFor("CommandHandler");
    public static final String ACTION_CONSTRAINTS_CHANGED = "ACTION_CONSTRAINTS_CHANGED";

    public static void onHandleIntent(Context context, Intent intent, int startId, AppComponent dispatcher) {
        String action = intent.getAction();
        if (ACTION_CONSTRAINTS_CHANGED.equals(action)) {
            Logger.get().log(TAG, "Handling constraints changed " + intent);
            // The app enqueues no constrained work, so setting up the handler is all there is
            new ConstraintsCommandHandler(context, dispatcher.workManager.configuration.workConfiguration, startId, dispatcher);
        } else {
            Logger.get().log(TAG, "Ignoring intent " + intent);
        }
    }
}
