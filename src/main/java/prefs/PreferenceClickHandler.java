package prefs;

import androidx.preference.Preference;

/**
 * A preference click handler that the settings screen sets on a bound preference.
 */
public interface PreferenceClickHandler extends Preference.OnPreferenceClickListener {
}
