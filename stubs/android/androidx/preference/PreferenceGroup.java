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
    public final List<Preference> preferences = new ArrayList<>();
    public final HashMap<String, Long> idRecycleCache = new HashMap<>();   // ids of removed children by key, reused when re-added
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable clearRecycleCacheRunnable = () -> {
        synchronized (this) {
            idRecycleCache.clear();
        }
    };
    public boolean attachedToHierarchy;

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPreference(Preference preference) {
        synchronized (this) {
            preferences.add(preference);
        }
        Long id = preference.key == null ? null : idRecycleCache.remove(preference.key);
        preference.onAttachedToHierarchy(manager);
        if (id != null) {
            preference.id = id;
        }
        preference.parentGroup = this;
        preference.onParentChanged(shouldDisableDependents());
        if (attachedToHierarchy) {
            preference.onAttached();
        }
        notifyHierarchyChanged();
    }

    public Preference findPreference(CharSequence key) {
        if (key.equals(this.key)) {
            return this;
        }
        for (Preference child : preferences) {
            if (key.equals(child.key)) {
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
    public void notifyDependencyChange(boolean disableDependents) {
        super.notifyDependencyChange(disableDependents);
        for (Preference child : preferences) {
            child.onParentChanged(disableDependents);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        attachedToHierarchy = true;
        for (Preference child : preferences) {
            child.onAttached();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        attachedToHierarchy = false;
        for (Preference child : preferences) {
            child.onDetached();
        }
    }
}
