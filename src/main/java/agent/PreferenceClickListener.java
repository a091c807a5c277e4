package agent;

import android.util.Log;

import androidx.preference.Preference;

import com.sysaza.agent.SettingsFragment;

import prefs.PreferenceClickHandler;

/**
 * Routes a preference click to the NamedTask registered in fragment.bindings under the bound name.
 */
public final class PreferenceClickListener implements PreferenceClickHandler {
    public final SettingsFragment fragment;
    public final Preference preference;
    public final NamedTask binding;

    public PreferenceClickListener(SettingsFragment fragment, Preference preference, NamedTask binding) {
        this.fragment = fragment;
        this.preference = preference;
        this.binding = binding;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // When the preference is disabled the click is reported as unhandled and no task runs.
        if (!this.preference.isEnabled()) {
            return false;
        }

        Log.i("NWAGENT-SETTINGS-VIEW", "pref click: " + binding.name);
        // The task is looked up at click time, so the current map entry runs rather than the one
        // given to the constructor.
        NamedTask binding = fragment.bindings.get(this.binding.name);
        if (binding != null) {
            binding.execute();
        } else {
            Log.e("SettingsFragment", "PrefBinding is null for preference");
        }

        return true;
    }
}
