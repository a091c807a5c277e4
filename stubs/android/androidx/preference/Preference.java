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
    public String q;                       // key
    public CharSequence title;
    public CharSequence summary;
    public boolean u = true;               // enabled
    public boolean parentEnabled = true;   // false while the parent group is disabled
    public boolean B = true;               // visible
    public long i;                         // id given by the PreferenceManager
    public PreferenceGroup N;              // parent group
    public PreferenceManager manager;
    public PreferenceGroupAdapter L;       // adapter showing this preference
    public OnPreferenceClickListener k;    // click handler

    public Preference(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        this.title = a.getText(0);
        this.q = a.getString(1);
        this.summary = a.getText(2);
        a.recycle();
    }

    public void setSummary(CharSequence summary) {
        if (summary == null ? this.summary != null : !summary.equals(this.summary)) {
            this.summary = summary;
            h();
        }
    }

    // isEnabled
    public boolean g() {
        return u && parentEnabled;
    }

    // shouldDisableDependents
    public boolean w() {
        return !g();
    }

    // notifyDependencyChange: no preference here declares a dependency; groups pass it to their children
    public void i(boolean disableDependents) {
    }

    // notifyChanged: redraws this preference's row
    public void h() {
        if (L != null) {
            L.onPreferenceChange(this);
        }
    }

    // Visibility or children changed: the adapter rebuilds its rows once
    public final void notifyHierarchyChanged() {
        if (L != null) {
            L.h.removeCallbacks(L.i);
            L.h.post(L.i);
        }
    }

    public void onParentChanged(boolean disableChild) {
        if (parentEnabled == disableChild) {
            parentEnabled = !disableChild;
            i(w());
            h();
        }
    }

    // onPrepareForRemoval: unregisters the dependency, of which there is none here
    public void y() {
    }

    public void onAttachedToHierarchy(PreferenceManager manager) {
        this.manager = manager;
        this.i = manager.nextId++;
    }

    public void onAttached() {
    }

    // onDetached
    public void n() {
    }

    public void onClick() {
    }

    public void performClick() {
        if (!g()) {
            return;
        }
        onClick();
        if (k != null) {
            k.onPreferenceClick(this);
        }
    }
}
