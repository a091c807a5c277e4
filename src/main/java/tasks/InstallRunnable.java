package tasks;

import agent.request.BackgroundTask;

import app.util.AgentUtils;

import com.sysaza.agent.AppRunActivity;
import com.sysaza.agent.GameActivity;
import com.sysaza.agent.LogsActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One Runnable for several jobs chosen by kind: 13 is AppRunActivity's progress tick, 14
 * GameActivity's delayed step, 15 fills LogsActivity's log view, and 16 runs a BackgroundTask on
 * its executor (state 2 running, 3 done, 4 failed, 5 cancelled).
 */
public final class InstallRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public InstallRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13:
                ((AppRunActivity) this.target).advanceProgress();
                return;
            case 14:
                // The game screen hands over to the menu app.
                GameActivity game = (GameActivity) this.target;
                AgentUtils.launchApp(game, "com.NextWorld.NextWorldMenu", Boolean.FALSE);
                game.finish();
                return;
            case 15:
                // The app's own log, as logcat dumps it.
                LogsActivity logs = (LogsActivity) this.target;
                try {
                    Process logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-d"});
                    logs.logView.setText(new String(logcat.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    logs.logView.setText("Could not read the log: " + e.getMessage());
                }
                return;
            case 16:
                BackgroundTask task = (BackgroundTask) this.target;
                task.state = 2;
                try {
                    task.doInBackground();
                    // A task may end in a state of its own (an install sets 3 or 4, a cancelled
                    // download keeps 5).
                    if (task.state == 2) {
                        task.state = 3;
                    }
                } catch (Exception e) {
                    task.error = task.transformError(e);
                    task.state = 4;
                }
                return;
        }
    }
}
