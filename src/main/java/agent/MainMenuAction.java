package agent;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.headset.HeadsetProfile;
import app.ui.ButtonAction;
import app.util.AgentUtils;
import com.sysaza.agent.AgentService;
import com.sysaza.agent.MainActivity;
import com.sysaza.agent.R;
import com.sysaza.agent.SettingsActivity;

import java.util.ArrayList;

public final class MainMenuAction extends ButtonAction {
    public final int actionId;
    public final MainActivity activity;

    private static int buttonIdFor(int actionId) {
        switch (actionId) {
            case 1:  return R.id.setting_button_launch_menu;
            case 2:  return R.id.setting_button_exit_menu;
            case 3:  return R.id.setting_button_manage_headset_wifi;
            case 4:  return R.id.setting_button_main_menu_settings;
            case 5:  return R.id.setting_button_network_diagnostics;
            default: return R.id.setting_button_wifi;
        }
    }

    public MainMenuAction(MainActivity activity, int actionId) {
        super(buttonIdFor(actionId));
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void performAction() {
        switch (actionId) {
            case 0: {
                this.activity.launchMenu();
                break;
            }
            case 1: {
                HeadsetProfile headsetProfile = HeadsetProfile.getInstance();
                ArrayList<String> markers = headsetProfile.listRunningMarkers();
                if (markers.size() == 1) {
                    if (markers.get(0).contains("HOME")) {
                        this.activity.launchMenu();
                    } else {
                        if (headsetProfile.isDeviceOwner()) {
                            headsetProfile.createRunningMarker(markers.get(0).substring(8));
                        }

                        AgentUtils.launchApp(AgentService.getInstance(), markers.get(0).substring(8), Boolean.valueOf(false));
                    }
                } else {
                    for (int i = 0; i < markers.size(); i++) {
                        if (!markers.get(i).contains("HOME")) {
                            if (headsetProfile.isDeviceOwner()) {
                                headsetProfile.createRunningMarker(markers.get(i).substring(8));
                            }

                            AgentUtils.launchApp(AgentService.getInstance(), markers.get(i).substring(8), Boolean.valueOf(false));
                            break;
                        }
                    }
                }

                this.activity.hasPendingLaunch = false;
                this.activity.moveTaskToBack(true);
                break;
            }
            case 2: {
                HeadsetProfile.deleteRunningMarker("com.NextWorld.NextWorldMenu");
                ((ActivityManager) AgentService.getInstance().getSystemService("activity"))
                        .killBackgroundProcesses("com.NextWorld.NextWorldMenu");
                new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(1), 1000L);
                BaseActivity.setViewEnabled(this.activity.buttonSet.relaunchButton, false);
                this.activity.buttonSet.relaunchButton.setVisibility(View.GONE);
                BaseActivity.setViewEnabled(this.activity.buttonSet.reconnectButton, false);
                this.activity.buttonSet.reconnectButton.setVisibility(View.GONE);
                this.activity.hasPendingLaunch = false;
                break;
            }
            case 3: {
                AgentUtils.launchApp(this.activity, HeadsetProfile.getInstance().guardianPackage, Boolean.valueOf(false));
                break;
            }
            case 4: {
                HeadsetProfile.getInstance().openWifiSettings(this.activity);
                break;
            }
            default: {
                Intent settingIntent = new Intent(this.activity.getApplicationContext(), SettingsActivity.class);
                this.activity.settingsLauncher.launch(settingIntent);
            }
        }
    }
}
