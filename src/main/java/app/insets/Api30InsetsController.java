package app.insets;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import agent.request.LaunchRequest;

/**
 * From API 30: hides the system bars through the window's insets controller; a swipe shows them
 * for a while.
 */
public class Api30InsetsController extends LegacyInsetsController {
    public Api30InsetsController(Window window, LaunchRequest keyboardController) {
        super(window, keyboardController);
    }

    @Override
    public void applyInsets() {
        WindowInsetsController controller = this.window.getInsetsController();
        controller.hide(WindowInsets.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
