package app.insets;

import android.view.Window;

import agent.request.LaunchRequest;

/**
 * From API 35; hiding the system bars works as on API 30.
 */
public final class Api35InsetsController extends Api30InsetsController {
    public Api35InsetsController(Window window, LaunchRequest keyboardController) {
        super(window, keyboardController);
    }
}
