/*
 * A profile that accepts configureDeviceApi instead of throwing, and opens Wi-Fi settings through
 * its settings package with the base intent as a fallback.
 */
package app.headset;

import android.app.Activity;
import android.os.Environment;

import app.util.AgentUtils;

import java.lang.ref.WeakReference;

public final class PicoProfile extends HeadsetProfile {
    static {
        new WeakReference(null);
    }

    public PicoProfile() {
    }

    @Override
    public final void configureDeviceApi() {
    }

    @Override
    public final void openWifiSettings(Activity activity) {
        if (!AgentUtils.launchApp(activity, this.settingsPackage, true)) {
            super.openWifiSettings(activity);
        }
    }

    @Override
    public final void prepareStorage() {
        Environment.getExternalStorageDirectory().getPath();
    }
}
