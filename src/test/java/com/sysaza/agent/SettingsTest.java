package com.sysaza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Switch;

import agent.AgentSettings;
import agent.OfflineModeChecker;
import api.ApiServer;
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
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings screen, the actions of its rows and the connection diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Device device;
    MainActivity main;

    @Before
    public void freshProcess() throws Exception {
        // The app's statics as a new process has them (Robolectric keeps them from test to test)
        AgentService.serviceRef = new WeakReference<>(null);
        AgentService.running = false;
        AppConfig.offlineAuth = AppConfig.hasNetwork = AppConfig.requestDone = AppConfig.requestFailed = false;
        AppConfig.networkState = AppConfig.connectionState = 1;
        AgentUtils.versions = AgentUtils.latestVersions = null;
        AgentUtils.lastServiceCheck = 0;
        AgentUtils.versionsLoaded = false;
        RemoteData.authAnswer = null;
        HeadsetProfile.instance = null;
        HeadsetProfile.cachedDeviceId = HeadsetProfile.deviceIdOverride = null;
        AgentSettings.loadState = 1;
        AgentSettings.customHost = null;
        WorkManagerImpl.delegatedInstance = WorkManagerImpl.defaultInstance = null;
        AppLaunchActivity.currentActivity = new WeakReference<>(null);
        // The offline-mode prompt was answered today: it stays away when the API is stopped
        OfflineModeChecker.lastPromptTime = System.currentTimeMillis();
        device = new Device();
    }

    @After
    public void stop() {
        device.stop();
    }

    void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            device.waitFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    Activity top() {
        return device.top().get();
    }

    boolean shows(String text) {
        return device.screen().stream().anyMatch(line -> line.contains(text));
    }

    void boot() {
        main = device.boot();
        waitUntil(() -> AgentService.getInstance() != null && AgentService.getInstance().isReady()
                && AppConfig.connectionState == 3 && AgentUtils.latestVersions != null && AgentUtils.versions != null);
    }

    // The main screen's options button opens the settings screen; its refresh fills the summaries.
    SettingsFragment openSettings() {
        main.buttonSet.optionsButton.performClick();
        device.pump();
        assertTrue(top() instanceof SettingsActivity);
        waitUntil(() -> shows("Device Id:"));
        return (SettingsFragment) top().getFragmentManager().findFragmentById(R.id.settings);
    }

    // The state the screen shows in a switch row
    boolean switchOn(String title) {
        ViewGroup row = (ViewGroup) device.find(device.screenRoot(), title).getParent().getParent();
        return ((Switch) row.getChildAt(1)).isChecked();
    }

    // Clicks a row and returns the activity of this app it opened, closing that again.
    Activity clickOpens(String row) {
        assertTrue(row, device.click(row));
        Activity opened = top();
        opened.finish();
        device.pump();
        return opened;
    }

    Intent lastSent() {
        return device.sent.get(device.sent.size() - 1);
    }

    String settingsFile() throws Exception {
        return new String(Files.readAllBytes(new File(device.app.getExternalFilesDir(null), "nw-settings.ini").toPath()));
    }

    @Test
    public void rowsShowSummariesAndOpenThisAppsScreensAndSystemSettings() {
        device.install("com.NextWorld.NextWorldMenu", "1.0.0");
        boot();
        SettingsFragment fragment = openSettings();
        List<String> screen = device.screen();
        assertTrue(screen.contains("Agent v1.0 (up to date)"));
        assertTrue(screen.contains("Home v1.0.0 (upgrade to v1.2.0)"));
        assertTrue(screen.contains("Device Id: NBBBBBBB (static)"));
        assertTrue(screen.stream().anyMatch(line -> line.matches("Last connection at \\d\\d-\\w+-\\d{4} at .*")));
        // The stand-in API is a custom host, so developer mode and its group show; the developer
        // switch shows DEV_MODE (unset) and the kiosk switch KIOSK_MODE (TRUE by default).
        assertTrue(screen.contains("Run Self Test"));
        assertFalse(switchOn("Developer Mode"));
        assertTrue(fragment.kioskModePref.isChecked());

        assertTrue(clickOpens("OS Apps") instanceof SystemAppsActivity);
        assertTrue(clickOpens("Logs") instanceof LogsActivity);
        String[][] updaters = {{"Update Agent", "com.sysaza.agent"}, {"Agent Version", "com.sysaza.agent"},
                {"Update Home", "com.NextWorld.NextWorldMenu"}, {"Home Version", "com.NextWorld.NextWorldMenu"}};
        for (String[] updater : updaters) {
            Activity opened = clickOpens(updater[0]);
            assertTrue(opened instanceof AppRequireUpdateActivity);
            assertEquals(updater[1], opened.getIntent().getStringExtra("PACKAGE_NAME"));
        }
        assertTrue(top() instanceof SettingsActivity);

        // A plain Android headset has no settings app of its own: the system's screens open
        assertTrue(device.click("Wi-Fi Connection"));
        assertEquals("android.settings.WIFI_SETTINGS", lastSent().getAction());
        device.back();
        assertTrue(device.click("System Settings"));
        assertEquals("android.settings.SETTINGS", lastSent().getAction());
        device.back();

        // Reinstall home: the menu's uninstall opens, and its install is handed to the launch
        // screen (here the one a third-party install opened); with none, only the uninstall opens
        assertTrue(device.click("Reinstall Home"));
        assertEquals("package:com.NextWorld.NextWorldMenu", lastSent().getDataString());
        assertTrue(top() instanceof SettingsActivity);
        AppLaunchActivity launcher = (AppLaunchActivity) clickOpens("Test Third-Party Install");
        assertTrue(device.click("Reinstall Home"));
        assertEquals(Intent.ACTION_DELETE, lastSent().getAction());
        assertEquals("package:com.NextWorld.NextWorldMenu", lastSent().getDataString());
        assertEquals("com.NextWorld.NextWorldMenu", launcher.installer.packageName);
    }

    @Test
    public void rowsOpenHeadsetAppsToggleDevModeAndSendDebugEvent() throws Exception {
        ShadowBuild.setBrand("oculus");
        device.install("com.NextWorld.NextWorldMenu", "1.0.0");
        device.install("com.oculus.VRHome", "1");
        device.install("com.oculus.Guardian", "1");
        boot();
        openSettings();
        String[][] apps = {{"Headset Home", "com.oculus.VRHome"}, {"Guardian", "com.oculus.Guardian"},
                {"Launch Home", "com.NextWorld.NextWorldMenu"}};
        for (String[] app : apps) {
            assertTrue(device.click(app[0]));
            assertEquals(app[1], lastSent().getComponent().getPackageName());
            device.back();
        }

        assertTrue(device.click("Developer Mode"));
        assertTrue(settingsFile().contains("DEV_MODE=TRUE"));
        assertTrue(switchOn("Developer Mode"));
        assertTrue(device.click("Developer Mode"));
        assertTrue(settingsFile().contains("DEV_MODE=FALSE"));
        assertFalse(switchOn("Developer Mode"));

        // The debug event goes to the controller, joins the event queue and reaches the API
        assertTrue(device.click("Send Debug Event"));
        waitUntil(() -> device.api.bodies("POST", "events").stream()
                .anyMatch(body -> body.contains("\"received\":\"1970-01-01T00:00:00.000Z\"")));
    }

    @Test
    public void diagnosticsReachTheApiAndTheirDialogShows() {
        boot();
        openSettings();
        assertTrue(device.click("Connection Diagnostics"));
        waitUntil(() -> shows("Connection Diagnostics Sent"));
        String report = device.api.bodies("POST", "device/NBBBBBBB/debug").get(0);
        for (String line : new String[] {"DEVICE=NBBBBBBB", "AGENT=1.0", "IS_CONNECTED=TRUE", "DEVICE_NAME=Test Headset",
                "COMPANY_ID=5", "COMPANY_NAME=Sysaza Test Studio", "ANDROID=35", "OS=Android"}) {
            assertTrue(line, report.contains(line + "\n"));
        }
        device.dialog().dismiss();
        top().finish();
        device.pump();

        // A new settings screen runs them again; the API refuses and the error dialog shows
        device.api.stop();
        openSettings();
        assertTrue(device.click("Connection Diagnostics"));
        waitUntil(() -> shows("Connection Error"));
    }

    @Test
    public void hostChangeIsSavedAndReauthenticates() throws Exception {
        boot();
        openSettings();
        ApiServer other = ApiServer.start();
        try {
            // the user types the host with a trailing slash into the row's dialog
            assertTrue(device.click("Server Host"));
            assertTrue(device.type(other.baseUrl() + "/"));
            assertTrue(device.click("OK"));
            waitUntil(() -> !other.bodies("GET", "device/NBBBBBBB/auth").isEmpty() && shows("Kiosk Mode"));
            assertTrue(settingsFile().contains("HOST=" + other.baseUrl() + "\n"));
            assertEquals(other.baseUrl(), AgentSettings.getHost());
            // The rebuilt screen shows the kiosk switch, whose click only logs
            assertTrue(device.click("Kiosk Mode"));
            assertTrue(ShadowLog.getLogsForTag("NWAGENT-SETTINGS-VIEW").stream().anyMatch(log -> log.msg.equals("switchKioskMode")));
        } finally {
            other.stop();
        }
    }

    @Test
    public void sevenTapsOnDeviceIdTurnDeveloperModeOn() throws Exception {
        // Opened by its intent with no service running, the screen has the default settings: the
        // production host, where developer mode starts off
        device.open(new Intent().setComponent(new ComponentName(device.app, SettingsActivity.class)));
        waitUntil(() -> shows("Device Id:"));
        for (int tap = 1; tap <= 7; tap++) {
            assertFalse(shows("Run Self Test"));
            assertTrue(device.click("Device ID"));
        }
        assertTrue(shows("Run Self Test"));
    }
}
