package agent;

import android.util.Log;

/**
 * Only logs the click. The switch state is not acted on here.
 */
public final class KioskModeAction extends NamedTask {

    @Override
    public final void execute() {
        Log.d("NWAGENT-SETTINGS-VIEW", "switchKioskMode");
    }

    public KioskModeAction(String name) {
        super(name);
    }
}
