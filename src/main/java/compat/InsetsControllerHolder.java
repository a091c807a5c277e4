package compat;

import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import support.Delegate;

/**
 * Kind 7 (API 30 and later): controls the soft keyboard through the window insets controller of
 * the view's window.
 */
public final class InsetsControllerHolder implements Delegate {
    public final int kind;
    public View view;

    public InsetsControllerHolder(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void hideSoftInput() {
        // A view that is not attached has no controller, and nothing is hidden.
        WindowInsetsController controller = this.view == null ? null : this.view.getWindowInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.ime());
        }
    }
}
