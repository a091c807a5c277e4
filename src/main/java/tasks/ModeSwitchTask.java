package tasks;

import agent.request.Callback;
import agent.request.RequestResult;
import agent.test.ThrowingTask;
import android.util.Log;

import app.result.ResultCallback;
import app.util.AgentUtils;

import com.sysaza.agent.SettingsFragment;

import org.json.JSONObject;

/**
 * These callbacks share one class whose role is chosen by kind: 3 MainActivity's settings
 * launcher result, 4 SettingsFragment's launcher result, 5 the answer of AgentUtils.fetchVersions,
 * 6, 7 and 8 the main-thread steps of TestUtils.switchMode (modes 1, 2 and 3).
 */
public final class ModeSwitchTask implements ResultCallback, Callback, ThrowingTask {
    public final int kind;

    public ModeSwitchTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result) {
        switch (this.kind) {
            case 3:
            case 4:
                // The settings, OS apps and logs screens set no result; the screen that started
                // them refreshes itself on resume.
                break;
        }
    }

    @Override
    public final void onComplete(RequestResult result) {
        switch (this.kind) {
            case 5:
                if (!result.isSuccess()) {
                    Log.e("NWAGENT-UTILS", "Can't fetch versions: " + result.error.getMessage());
                    return;
                }
                try {
                    AgentUtils.applyRemoteConfig(new JSONObject(result.body));
                } catch (Exception e) {
                    Log.e("NWAGENT-UTILS", "Bad versions answer: " + e.getMessage());
                }
                break;
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6:
            case 7:
            case 8:
                // The mode changed DEV_MODE, the device id or the host: an open settings screen
                // shows them again.
                SettingsFragment fragment = SettingsFragment.activeInstance;
                if (fragment != null) {
                    fragment.reloadDevMode();
                }
                break;
        }
    }
}
