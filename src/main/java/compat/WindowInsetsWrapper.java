package compat;

import android.view.WindowInsets;

import java.util.Objects;

/**
 * Window insets as the compat listeners see them; two wrappers are equal when their platform
 * insets are.
 */
public final class WindowInsetsWrapper {
    public final WindowInsetsImpl impl;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.impl = new WindowInsetsImpl(insets);
    }

    public final int getTopInset() {
        return this.impl.insets.getSystemWindowInsetTop();
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof WindowInsetsWrapper && Objects.equals(this.impl.insets, ((WindowInsetsWrapper) other).impl.insets);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.impl.insets);
    }
}
