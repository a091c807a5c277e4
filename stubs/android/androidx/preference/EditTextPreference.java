// Stands in for androidx.preference.EditTextPreference: a click opens a dialog with one text field holding the stored value; OK stores the text under the key in the shared preferences.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextPreference extends Preference {
    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick() {
        SharedPreferences preferences = manager.getSharedPreferences();
        EditText field = new EditText(context);
        field.setText(preferences.getString(key, ""));
        new AlertDialog.Builder(context).setTitle(title).setView(field)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> preferences.edit().putString(key, field.getText().toString()).apply())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
