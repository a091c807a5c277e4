package app.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * One activity's delegate: applies the default night mode to the activity's resources.
 */
public final class AppCompatDelegateImpl extends AppCompatDelegate {
    public final Activity activity;

    public AppCompatDelegateImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * The configuration is updated in place, so the activity is never recreated; both flags keep
     * AppCompat's signature.
     */
    public final void applyDayNight(boolean allowRecreation, boolean isLocalDayNight) {
        int night;
        switch (defaultNightMode) {
            case 1:
                night = Configuration.UI_MODE_NIGHT_NO;
                break;
            case 2:
                night = Configuration.UI_MODE_NIGHT_YES;
                break;
            default:
                night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                break;
        }
        Resources resources = this.activity.getResources();
        Configuration current = resources.getConfiguration();
        if ((current.uiMode & Configuration.UI_MODE_NIGHT_MASK) != night) {
            Configuration config = new Configuration(current);
            config.uiMode = night | (current.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
