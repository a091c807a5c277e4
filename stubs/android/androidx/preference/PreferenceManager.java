// Stands in for androidx.preference.PreferenceManager: the shown screen, preference ids and the default SharedPreferences.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public final Context context;
    public SharedPreferences.Editor editor;   // shared while noCommit holds
    public boolean noCommit;                 // writes wait in editor until the inflating caller applies it
    public PreferenceScreen preferenceScreen;   // the screen being shown
    public long nextId;
    public SharedPreferences sharedPreferences;

    public PreferenceManager(Context context) {
        this.context = context;
    }

    public static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        if (!noCommit) {
            return getSharedPreferences().edit();
        }
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }
}
