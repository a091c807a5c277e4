package app.base;

import android.os.Bundle;

import savedstate.SavedStateProvider;

/**
 * Saves the AppCompat delegate's state under "androidx:appcompat". The night mode is process-wide
 * (AppCompatDelegate.defaultNightMode), so the delegate keeps nothing per activity.
 */
public final class AppCompatCallback implements SavedStateProvider {
    public final ActivityContext activity;

    public AppCompatCallback(ActivityContext activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        return new Bundle();
    }
}
