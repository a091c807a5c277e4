package agent;

import android.util.Log;

import agent.request.LaunchRequest;
import com.sysaza.agent.MainActivity;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final MainActivity activity;


    public CrashReporter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        MainActivity ctx = this.activity;
        Log.e("NWAGENT-MAIN", "Uncaught exception: " + throwable.getMessage());
        LaunchRequest.shutdownVolley();

        if (ctx.defaultCrashHandler != null) {
            ctx.defaultCrashHandler.uncaughtException(thread, throwable);
        }
    }
}
