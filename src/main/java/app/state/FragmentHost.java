package app.state;

import android.content.Context;

import app.base.ActivityContext;

/**
 * What hosts a screen's fragments: the context they start activities from and the activity that
 * manages them.
 */
public final class FragmentHost {
    public final Context context;
    public final ActivityContext manager;

    public FragmentHost(Context context, ActivityContext manager) {
        this.context = context;
        this.manager = manager;
    }
}
