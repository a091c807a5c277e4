// Stands in for androidx.preference.PreferenceGroup: a preference holding an ordered list of child preferences.
package androidx.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreferenceGroup extends Preference {
    public final List<Preference> U = new ArrayList<>();          // children
    public final HashMap<String, Long> S = new HashMap<>();       // ids of removed children by key, reused when re-added
    public final Handler T = new Handler(Looper.getMainLooper());
    public final Runnable Z = () -> {
        synchronized (this) {
            S.clear();
        }
    };
    public boolean X;                                              // attached to the shown hierarchy

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPreference(Preference preference) {
        synchronized (this) {
            U.add(preference);
        }
        Long id = preference.q == null ? null : S.remove(preference.q);
        preference.onAttachedToHierarchy(manager);
        if (id != null) {
            preference.i = id;
        }
        preference.N = this;
        preference.onParentChanged(w());
        if (X) {
            preference.onAttached();
        }
        notifyHierarchyChanged();
    }

    public Preference findPreference(CharSequence key) {
        if (key.equals(q)) {
            return this;
        }
        for (Preference child : U) {
            if (key.equals(child.q)) {
                return child;
            }
            if (child instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) child).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void i(boolean disableDependents) {
        super.i(disableDependents);
        for (Preference child : U) {
            child.onParentChanged(disableDependents);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        X = true;
        for (Preference child : U) {
            child.onAttached();
        }
    }

    @Override
    public void n() {
        super.n();
        X = false;
        for (Preference child : U) {
            child.n();
        }
    }
}
