package services;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import logging.Logger;

public final class ServiceUtils {
    public static final String TAG = Logger.tagFor("PackageManagerHelper");

    // Enables or disables one of this app's components; the app is not killed
    public static void setEnabled(Context context, Class cls, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(new ComponentName(context, cls), state, PackageManager.DONT_KILL_APP);
        Logger.get().log(TAG, cls.getName() + " " + (enabled ? "enabled" : "disabled"));
    }
}
