package app.base;

import android.app.ActionBar;
import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import widget.ToolbarDecor;

/**
 * The action bar of one activity. Display options go to the framework ActionBar when the window
 * has one and are kept on the decor toolbar; a title set on the decor's toolbar becomes the
 * activity's title, which the window shows on its action bar.
 */
public final class ActionBarDelegate {
    public final Activity activity;
    // null when the window has no action bar
    public final ActionBar actionBar;
    public final ToolbarDecor decorToolbar;
    public boolean featuresApplied;
    public boolean homeAsUpSet;
    public boolean collapsePending;

    public ActionBarDelegate(final Activity activity) {
        this.activity = activity;
        this.actionBar = activity.getActionBar();
        Toolbar toolbar = new Toolbar(activity) {
            @Override
            public void setTitle(CharSequence title) {
                super.setTitle(title);
                activity.setTitle(title);
            }
        };
        ToolbarDecor decor = new ToolbarDecor(toolbar, this.actionBar != null ? this.actionBar.getDisplayOptions() : ActionBar.DISPLAY_SHOW_TITLE);
        decor.title = activity.getTitle();
        this.decorToolbar = decor;
    }

    public final void setDisplayOptions(int options, int mask) {
        ToolbarDecor decor = this.decorToolbar;
        decor.displayOptions = (decor.displayOptions & ~mask) | (options & mask);
        if (this.actionBar != null) {
            this.actionBar.setDisplayOptions(options, mask);
        }
    }

    public final void setHomeAsUpEnabled(boolean enabled) {
        this.setDisplayOptions(enabled ? ActionBar.DISPLAY_HOME_AS_UP : 0, ActionBar.DISPLAY_HOME_AS_UP);
    }

    public final void setShowTitle(boolean show) {
        this.setDisplayOptions(show ? ActionBar.DISPLAY_SHOW_TITLE : 0, ActionBar.DISPLAY_SHOW_TITLE);
    }

    public final void setHomeButtonEnabled(boolean enabled) {
        if (this.actionBar != null) {
            this.actionBar.setHomeButtonEnabled(enabled);
        }
    }
}
