package compat;

import android.view.WindowInsets;

/**
 * Holds the platform insets that a WindowInsetsWrapper stands for.
 */
public final class WindowInsetsImpl {
    public final WindowInsets insets;

    public WindowInsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public final boolean isConsumed() {
        return this.insets.isConsumed();
    }
}
