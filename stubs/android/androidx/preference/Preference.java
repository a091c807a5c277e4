// Stands in for androidx.preference.Preference: one settings entry (key, title, summary) shown as a row by PreferenceGroupAdapter.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class Preference {
    // android:title, android:key, android:summary, in the ascending order obtainStyledAttributes needs
    private static final int[] ATTRS = {android.R.attr.title, android.R.attr.key, android.R.attr.summary};

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public final Context context;
    public String key;
    public CharSequence title;
    public CharSequence summary;
    public boolean enabled = true;
    public boolean parentEnabled = true;   // false while the parent group is disabled
    public boolean visible = true;
    public long id;                        // given by the PreferenceManager
    public PreferenceGroup parentGroup;
    public PreferenceManager manager;
    public PreferenceGroupAdapter listener;   // the adapter showing this preference
    public OnPreferenceClickListener onClickListener;

    public Preference(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        this.title = a.getText(0);
        this.key = a.getString(1);
        this.summary = a.getText(2);
        a.recycle();
    }

    public void setSummary(CharSequence summary) {
        if (summary == null ? this.summary != null : !summary.equals(this.summary)) {
            this.summary = summary;
            notifyChanged();
        }
    }

    public boolean isEnabled() {
        return enabled && parentEnabled;
    }

    public boolean shouldDisableDependents() {
        return !isEnabled();
    }

    // No preference here declares a dependency; groups pass it to their children
    public void notifyDependencyChange(boolean disableDependents) {
    }

    // Redraws this preference's row
    public void notifyChanged() {
        if (listener != null) {
            listener.onPreferenceChange(this);
        }
    }

    // Visibility or children changed: the adapter rebuilds its rows once
    public final void notifyHierarchyChanged() {
        if (listener != null) {
            listener.handler.removeCallbacks(listener.syncRunnable);
            listener.handler.post(listener.syncRunnable);
        }
    }

    public void onParentChanged(boolean disableChild) {
        if (parentEnabled == disableChild) {
            parentEnabled = !disableChild;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    // Unregisters the dependency, of which there is none here
    public void onPrepareForRemoval() {
    }

    public void onAttachedToHierarchy(PreferenceManager manager) {
        this.manager = manager;
        this.id = manager.nextId++;
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void onClick() {
    }

    public void performClick() {
        if (!isEnabled()) {
            return;
        }
        onClick();
        if (onClickListener != null) {
            onClickListener.onPreferenceClick(this);
        }
    }
}
