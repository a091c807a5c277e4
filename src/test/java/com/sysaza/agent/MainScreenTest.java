package com.sysaza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.SystemAlarmService;

import agent.AgentSettings;
import agent.OfflineModeChecker;
import agent.request.EventManager;
import agent.request.LaunchRequest;
import app.headset.HeadsetProfile;
import app.util.AgentUtils;
import config.AppConfig;
import config.RemoteData;
import host.Device;
import work.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String MENU = "com.NextWorld.NextWorldMenu";
    Device device;
    MainActivity main;

    /** The app's statics as a new process has them: Robolectric keeps them from test to test. */
    @Before
    public void freshProcess() {
        AgentService.serviceRef = new WeakReference<>(null);
        AgentService.activityRef = new WeakReference<>(null);
        AgentService.running = AgentService.sessionFlag = false;
        AppConfig.networkState = AppConfig.connectionState = 1;
        AppConfig.hasNetwork = AppConfig.refreshing = AppConfig.requestDone = AppConfig.requestFailed = false;
        AppConfig.responseCode = 0;
        AppConfig.statusMessage = "";
        AppConfig.activeId = null;
        AppConfig.offlineAuth = false;
        AgentUtils.versions = AgentUtils.latestVersions = null;
        AgentUtils.lastServiceCheck = 0;
        AgentUtils.versionsLoaded = AgentUtils.menuInstalled = false;
        RemoteData.companyId = "0";
        RemoteData.remoteDeviceId = "";
        RemoteData.companyName = RemoteData.deviceName = RemoteData.authAnswer = null;
        RemoteData.disabled = false;
        HeadsetProfile.instance = null;
        HeadsetProfile.cachedDeviceId = HeadsetProfile.remoteDeviceId = null;
        HeadsetProfile.remoteDeviceIdLoaded = false;
        AgentSettings.settings = new Bundle();
        AgentSettings.loadState = 1;
        AgentSettings.customHost = null;
        LaunchRequest.instance = null;
        EventManager.instance = null;
        MainActivity.lastPromptTime = AppRequireUpdateActivity.lastUpdateCheck = OfflineModeChecker.lastPromptTime = 0;
        WorkManagerImpl.delegatedInstance = WorkManagerImpl.defaultInstance = null;
    }

    @After
    public void stop() {
        if (device != null) {
            device.stop();
        }
        freshProcess();
    }

    /** Boots from the launcher; the window gets focus, as the headset gives it to the top activity. */
    MainActivity boot() {
        main = device.boot();
        device.top().windowFocusChanged(true);
        return main;
    }

    void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            device.waitFor(100);
        }
        assertTrue(String.valueOf(device.screen()), condition.getAsBoolean());
    }

    /** The user leaves the main screen and comes back to it. */
    void leaveAndReturn() {
        device.top().pause().stop();
        device.top().restart().resume();
        device.pump();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    String label() {
        return text(main.buttonSet.mainButton);
    }

    long sentTo(String pkg) {
        return device.sent.stream().filter(i -> i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())).count();
    }

    int networkIcon() {
        return shadowOf(main.buttonSet.networkButton.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void connectedLaunchesMenuOrUpdater() throws Exception {
        device = new Device();
        device.install(MENU, "1.2.0");
        boot();
        until(() -> label().equals("Launch"));
        assertEquals("Test Headset", text(main.findViewById(R.id.text_name)));
        assertTrue(text(main.findViewById(R.id.text_details)).startsWith("Sysaza Test Studio"));
        assertTrue(text(main.findViewById(R.id.text_timestamp)).matches("\\d{1,2}:\\d\\d \\S+"));
        Button net = main.buttonSet.networkButton;
        assertEquals("Connected", text(net));
        assertEquals(1f, net.getAlpha(), 0);
        assertEquals(R.drawable.btn_menu_network_connected, networkIcon());
        assertTrue(main.buttonSet.mainButton.isEnabled());
        float angle = main.spinner.getRotation();
        device.waitFor(200);
        assertNotEquals(angle, main.spinner.getRotation(), 0);
        device.click("Launch");
        assertEquals(1, sentTo(MENU));

        // the "launch" extra starts the menu from onCreate; WorkManager stays the one instance
        Object workManager = WorkManagerImpl.delegatedInstance;
        main = (MainActivity) device.open(new Intent(device.app, MainActivity.class).putExtra("launch", MENU));
        device.top().windowFocusChanged(true);
        device.pump();
        assertEquals(2, sentTo(MENU));
        assertSame(workManager, WorkManagerImpl.delegatedInstance);
        assertTrue(ShadowLog.getLogsForTag("NWAGENT-MAIN").stream().anyMatch(log -> log.msg.contains("already initialized")));

        // a menu whose major version differs from the agent's (1.0) opens the updater instead
        device.install(MENU, "2.0.0");
        device.back();
        until(() -> label().equals("Update Menu"));
        device.click("Update Menu");
        assertTrue(device.top().get() instanceof AppRequireUpdateActivity);
        assertEquals(2, sentTo(MENU));

        // WorkManager switches the network proxy on; a connectivity broadcast then reaches SystemAlarmService
        ComponentName proxy = new ComponentName(device.app, ConstraintProxy.NetworkStateProxy.class);
        device.app.sendBroadcast(new Intent("androidx.work.impl.background.systemalarm.UpdateProxies")
                .putExtra("KEY_NETWORK_STATE_PROXY_ENABLED", true));
        until(() -> device.app.getPackageManager().getComponentEnabledSetting(proxy) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = shadowOf(device.app).peekNextStartedService();
        assertEquals(SystemAlarmService.class.getName(), alarm.getComponent().getClassName());
        assertEquals("ACTION_CONSTRAINTS_CHANGED", alarm.getAction());

        // a closed main screen's spinner stops
        main.finish();
        device.pump();
        int spun = main.spinAngle;
        device.waitFor(100);
        assertEquals(spun, main.spinAngle);
    }

    @Test
    public void authFailureShowsDeviceIdAndMissingMenuOpensUpdater() throws Exception {
        device = new Device("NUNKNOWN");
        boot();
        until(() -> text(main.findViewById(R.id.text_details)).startsWith("This device could not access the platform"));
        assertEquals("NUNKNOWN", text(main.findViewById(R.id.text_name)));
        assertEquals(401, AppConfig.responseCode);
        assertEquals(1, AppConfig.networkState);
        assertEquals("No Connection", text(main.buttonSet.networkButton));
        assertEquals(0.5f, main.buttonSet.networkButton.getAlpha(), 0);
        device.click("setting_button_wifi");
        assertTrue(device.top().get() instanceof AppRequireUpdateActivity);
        assertEquals(0, sentTo(MENU));
    }

    @Test
    public void noNetworkRunsOfflineAndPromptsOnceADay() throws Exception {
        device = new Device();
        device.install(MENU, "1.2.0");
        boot();
        until(() -> label().equals("Launch"));
        // the network and the API are gone; the agent restarts with the answer of its authentication kept
        device.offline();
        until(() -> device.dialog() != null);
        assertEquals("Launch Offline", label());
        assertTrue(main.buttonSet.mainButton.isEnabled());
        assertEquals("NBBBBBBB", text(main.findViewById(R.id.text_name)));
        assertTrue(text(main.findViewById(R.id.text_details)).startsWith("This device could not access the platform"));
        assertEquals("Not Authorised", text(main.buttonSet.networkButton));
        assertEquals(0.5f, main.buttonSet.networkButton.getAlpha(), 0);
        assertEquals(R.drawable.btn_menu_network_warning, networkIcon());
        assertTrue(device.screen().contains("[alertTitle] Offline Mode Active"));

        // OK records the day: no prompt again today, the next day it comes back
        device.click("OK");
        long today = OfflineModeChecker.lastPromptTime;
        assertTrue(today > System.currentTimeMillis() - 86400000L && today <= System.currentTimeMillis());
        device.waitFor(2500);
        assertNull(device.dialog());
        OfflineModeChecker.lastPromptTime = today - 86400000L;
        until(() -> device.dialog() != null);
    }

    @Test
    public void deviceOwnerResumesReconnectsExitsAndOpensTools() throws Exception {
        ShadowBuild.setBrand("Pico");
        device = new Device();
        device.install(MENU, "1.2.0");
        device.install("com.pvr.seethrough.setting", "1.0");
        device.install("com.example.game", "1.0");
        device.owner();
        boot();
        until(() -> label().equals("Launch"));
        device.click("Launch");
        File home = new File(device.app.getExternalFilesDir(null), "RUNNING_HOME");
        assertTrue(home.exists());

        // back from the menu: resume it, or exit it, which hides both buttons
        device.back();
        until(() -> label().equals("Resume Session"));
        assertEquals(View.VISIBLE, main.buttonSet.relaunchButton.getVisibility());
        assertEquals(View.GONE, main.buttonSet.reconnectButton.getVisibility());
        device.click("setting_button_exit_menu");
        assertFalse(home.exists());
        assertEquals(MENU, shadowOf((ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals(View.GONE, main.buttonSet.relaunchButton.getVisibility());
        assertEquals(View.GONE, main.buttonSet.reconnectButton.getVisibility());

        // a third-party app still marked as running: reconnect starts it again
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(new File(device.app.getExternalFilesDir(null), "RUNNING_com.example.game").createNewFile());
        leaveAndReturn();
        until(() -> label().equals("Resume"));
        assertEquals(View.GONE, main.buttonSet.relaunchButton.getVisibility());
        device.click("Reconnect");
        assertEquals(1, sentTo("com.example.game"));
        device.back();

        device.click("Guardian");
        assertEquals(1, sentTo("com.pvr.seethrough.setting"));
        device.back();
        device.click("setting_button_main_menu_settings");
        assertTrue(device.sent.stream().anyMatch(i -> Settings.ACTION_WIFI_SETTINGS.equals(i.getAction())));
        device.back();
        device.click("Options");
        assertTrue(device.top().get() instanceof SettingsActivity);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
