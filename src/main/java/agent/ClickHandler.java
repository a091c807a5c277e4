package agent;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.ui.ButtonAction;
import com.sysaza.agent.AppLaunchActivity;
import com.sysaza.agent.AppRequireUpdateActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback target;
    public final Object data;

    public ClickHandler(KeyEvent.Callback target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AppRequireUpdateActivity updateActivity = (AppRequireUpdateActivity) this.target;
                Activity launchingActivity = (AppRequireUpdateActivity) this.data;

                AppLaunchActivity.openLauncher(launchingActivity, updateActivity.launchRequest);
                launchingActivity.finish();
                break;
            }
            default: {
                View button = (View) this.target;
                ButtonAction action = (ButtonAction) this.data;
                Log.i("NWAGENT", "click: " + String.valueOf(button.getId()));
                action.performAction();
            }
        }
    }
}
