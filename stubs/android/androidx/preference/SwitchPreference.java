// Stands in for androidx.preference.SwitchPreference: a preference with an on/off state kept in the shared preferences under its key.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

public class SwitchPreference extends Preference {
    public boolean checked;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        persistBoolean(checked);
        if (changed) {
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    // A click flips the switch
    @Override
    public void onClick() {
        setChecked(!checked);
    }

    // The persisted state is shown when the switch joins a screen
    @Override
    public void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        if (key != null) {
            checked = manager.getSharedPreferences().getBoolean(key, checked);
        }
    }

    public void persistBoolean(boolean value) {
        if (manager == null || key == null || manager.getSharedPreferences().getBoolean(key, !value) == value) {
            return;
        }
        SharedPreferences.Editor editor = manager.getEditor();
        editor.putBoolean(key, value);
        if (!manager.noCommit) {
            editor.apply();
        }
    }
}
