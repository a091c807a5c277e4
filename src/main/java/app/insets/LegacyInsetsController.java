package app.insets;

import android.view.View;
import android.view.Window;

import agent.request.LaunchRequest;

/**
 * Before API 30: hides the status and navigation bars through the decor view's system UI flags;
 * a swipe shows them for a while.
 */
public class LegacyInsetsController {
    public final Window window;
    // The soft keyboard controller (LaunchRequest role 8).
    public final LaunchRequest keyboardController;

    public LegacyInsetsController(Window window, LaunchRequest keyboardController) {
        this.window = window;
        this.keyboardController = keyboardController;
    }

    public void applyInsets() {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
