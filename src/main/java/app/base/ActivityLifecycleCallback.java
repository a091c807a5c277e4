package app.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Gives an activity its AppCompatDelegate: made and listed as active when the activity is created
 * (so it takes the default night mode), taken off the list when it is destroyed.
 */
public final class ActivityLifecycleCallback implements LifecycleEventObserver {
    public final ActivityContext activity;
    public AppCompatDelegateImpl delegate;

    public ActivityLifecycleCallback(ActivityContext activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            this.delegate = new AppCompatDelegateImpl(this.activity);
            AppCompatDelegate.addActiveDelegate(this.delegate);
            this.delegate.applyDayNight(false, false);
        } else if (event == Lifecycle.Event.ON_DESTROY && this.delegate != null) {
            AppCompatDelegate.removeActiveDelegate(this.delegate);
        }
    }
}
