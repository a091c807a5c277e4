/*
 * A profile that first tries launching its configured settings package and falls back to the base
 * Wi-Fi settings intent when that launch fails.
 */
package app.headset;

import android.app.Activity;

import app.util.AgentUtils;

public final class OculusProfile extends HeadsetProfile {
    public OculusProfile() {
    }

    @Override
    public final void openWifiSettings(Activity activity) {
        if (!AgentUtils.launchApp(activity, this.settingsPackage, true)) {
            super.openWifiSettings(activity);
        }
    }
}
