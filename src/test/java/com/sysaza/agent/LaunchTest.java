package com.sysaza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import agent.task.EventReporter;
import app.util.AgentUtils;

import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Launching, downloading, installing, updating, running and uninstalling apps, as other apps and the settings start them. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    Device device;

    @Before
    public void boot() throws Exception {
        // statics an earlier test may have left: the service, its once-a-second start check, the versions
        AgentService.running = false;
        AgentService.serviceRef = new WeakReference<>(null);
        AgentUtils.lastServiceCheck = 0;
        AgentUtils.versions = null;
        device = new Device();
        device.boot();
        waitUntil(AgentService::isSettingsReady);
    }

    @After
    public void stop() {
        device.stop();
    }

    void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            device.waitFor(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The launch bundle another app sends to AppLaunchActivity. */
    Intent bundle(String pkg, String dist) {
        Intent intent = new Intent(Intent.CATEGORY_LAUNCHER).setClass(device.app, AppLaunchActivity.class)
                .putExtra("package", pkg).putExtra("name", "Game").putExtra("packVersion", "1.0")
                .putExtra("launchModule", "intro").putExtra("launch_mode", "training").putExtra("other", "dropped");
        return dist == null ? intent : intent.putExtra("dist", dist);
    }

    Intent sentTo(String pkg) {
        for (Intent intent : device.sent) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(pkg)) {
                return intent;
            }
        }
        return null;
    }

    int sentCount(String action) {
        return (int) device.sent.stream().filter(intent -> action.equals(intent.getAction())).count();
    }

    /** Clicks a view of the top activity by its text or id name. */
    void tap(String what) {
        assertTrue(device.find(device.top().get().getWindow().getDecorView(), what).performClick());
        device.pump();
    }

    String status() {
        return ((TextView) device.top().get().findViewById(R.id.statusText)).getText().toString();
    }

    String version(String pkg) throws Exception {
        return device.app.getPackageManager().getPackageInfo(pkg, 0).versionName;
    }

    @Test
    public void installedAppStartsWithItsExtras() {
        device.install("com.example.game", "1.0");
        device.open(bundle("com.example.game", null));
        waitUntil(() -> sentTo("com.example.game") != null);
        Bundle extras = sentTo("com.example.game").getExtras();
        assertEquals("training", extras.getString("mode"));
        assertEquals("intro", extras.getString("launchModule"));
        assertFalse(extras.containsKey("other"));
        // the launched app's session is reported while it runs, and ends when the user comes back
        EventReporter session = AppLaunchActivity.getEventTask();
        waitUntil(() -> session.eventCount > 0);
        assertTrue(session.lastEvent.contains("\"appId\":\"com.example.game\""));
        // the service is being created again on the main thread when the user comes back: the launcher waits for it
        Activity launcher = device.top().get();
        AgentService service = AgentService.getInstance();
        AgentService.serviceRef = new WeakReference<>(null);
        new Handler(Looper.getMainLooper()).postDelayed(() -> AgentService.serviceRef = new WeakReference<>(service), 1500);
        device.back();
        waitUntil(() -> session.stopRequested);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launchRecordsItsVersionBesideTheStoredOnes() throws Exception {
        device.install("com.example.game", "1.0");
        // a new process finds the version file: the launched app is added, the others keep theirs
        device.write("version.data", "{\"com.example.other\":\"2.5\"}");
        AgentUtils.versions = null;
        device.open(bundle("com.example.game", null));
        waitUntil(() -> sentTo("com.example.game") != null);
        assertEquals("2.5", AgentUtils.getVersion("com.example.other"));
        assertEquals("1.0", AgentUtils.getVersion("com.example.game"));
        // an empty version file holds no entries
        device.sent.clear();
        device.write("version.data", "{}");
        AgentUtils.versions = null;
        device.open(bundle("com.example.game", null));
        waitUntil(() -> sentTo("com.example.game") != null);
    }

    @Test
    public void missingAppIsDownloadedInstalledAndStarted() throws Exception {
        shadowOf(device.app.getPackageManager()).setCanRequestPackageInstalls(false);
        device.open(bundle("com.example.game", device.api.baseUrl() + "/dist/game.apk"));
        assertEquals("Game needs to be installed to proceed.", status());
        tap("Download and Install");
        waitUntil(() -> sentTo("com.example.game") != null);
        assertEquals(1, sentCount(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
        assertEquals("1.0", version("com.example.game"));
        assertTrue(device.api.received.contains("GET dist/game.apk "));
        assertEquals("training", sentTo("com.example.game").getStringExtra("mode"));
        assertTrue(ShadowLog.getLogsForTag("NWAGENT-INSTALLER").stream().anyMatch(log -> log.msg.equals("Installation succeeded for package: com.example.game")));
    }

    @Test
    public void downloadFailuresShowTheirMessageWithRetry() {
        String[][] cases = {
                {null, "This application is not presently available."},
                {"{\"quest\":\"" + device.api.baseUrl() + "/dist/game.apk\"}", "This application is not presently available."},
                {device.api.baseUrl() + "/dist/none.apk", "The application is not available at this time."},
                {device.api.baseUrl() + "/dist/game.apk", "A connection could not be established."},
        };
        for (String[] c : cases) {
            if (c == cases[3]) {
                device.api.stop();
            }
            Activity launcher = device.open(bundle("com.example.game", c[0]));
            tap("Download and Install");
            waitUntil(() -> status().startsWith("Game could not be installed."));
            assertEquals("Game could not be installed.\n" + c[1], status());
            assertTrue(device.find(launcher.getWindow().getDecorView(), "Retry").isShown());
            tap("Cancel");
            assertTrue(launcher.isFinishing());
        }
        assertNull(sentTo("com.example.game"));
    }

    @Test
    public void updatePromptNamesInstallOrUpdateAndOpensTheLauncher() {
        assertTrue(device.open(new Intent(device.app, AppRequireUpdateActivity.class).putExtra("PACKAGE_NAME", (String) null)).isFinishing());
        device.pump();
        Intent prompt = new Intent(device.app, AppRequireUpdateActivity.class).putExtra("PACKAGE_NAME", "com.example.game");
        device.open(prompt);
        Activity first = device.top().get();
        assertNotNull(device.find(first.getWindow().getDecorView(), "Install"));
        tap("Cancel");
        assertTrue(first.isFinishing() || first.isDestroyed());

        device.install("com.example.game", "0.9");
        device.open(prompt);
        assertNotNull(device.find(device.top().get().getWindow().getDecorView(), "Update required: game"));
        tap("Update");
        Activity launcher = device.top().get();
        assertTrue(launcher instanceof AppLaunchActivity);
        assertEquals("TRUE", launcher.getIntent().getStringExtra("forceUpdate"));
        assertEquals("com.example.game", launcher.getIntent().getStringExtra("package"));
    }

    @Test
    public void runScreenAsksForInstallPermissionInstallsAndLaunches() throws Exception {
        File downloads = new File(device.app.getExternalFilesDir(null), "downloads");
        downloads.mkdirs();
        Files.write(new File(downloads, "testapp.apk").toPath(), "package=com.NextWorld.ADNOC\nversionName=2.0\n".getBytes());
        // a screen whose APK is missing ends its flow and stays open; the next install's result is not its own
        shadowOf(device.app.getPackageManager()).setCanRequestPackageInstalls(true);
        AppRunActivity stale = (AppRunActivity) device.open(new Intent(device.app, AppRunActivity.class)
                .putExtra("path", "missing.apk").putExtra("package", "com.example.missing"));
        waitUntil(() -> stale.runState == 4);
        shadowOf(device.app.getPackageManager()).setCanRequestPackageInstalls(false);
        device.open(new Intent(device.app, AppRunActivity.class).putExtra("path", "/sdcard/Android/data/com.sysaza.agent/files/testapp.apk")
                .putExtra("title", "Test App").putExtra("package", "com.NextWorld.ADNOC").putExtra("update", false));
        waitUntil(() -> sentTo("com.NextWorld.ADNOC") != null);
        assertEquals(1, sentCount(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
        assertEquals("2.0", version("com.NextWorld.ADNOC"));
        assertNull(sentTo("com.example.missing"));
        // back to the run screen: it opens the menu and closes, and starts nothing after that
        device.back();
        device.waitFor(300);
        assertFalse(device.top().get() instanceof AppRunActivity);
        assertEquals(1, device.sent.stream().filter(i -> i.getComponent() != null && "com.NextWorld.ADNOC".equals(i.getComponent().getPackageName())).count());

        // a menu with no launch screen of its own is not started
        PackageInfo menu = new PackageInfo();
        menu.packageName = "com.NextWorld.NextWorldMenu";
        shadowOf(device.app.getPackageManager()).installPackage(menu);
        device.open(new Intent(device.app, AppRunActivity.class).putExtra("path", "menu.apk")
                .putExtra("package", "com.NextWorld.NextWorldMenu").putExtra("manipulateBackstack", "x"));
        waitUntil(() -> ((AppRunActivity) device.top().get()).runState == 4);
    }

    @Test
    public void uninstallPromptsOnlyForAnInstalledPackage() {
        Intent uninstall = new Intent(device.app, AppUninstallActivityLauncher.class).putExtra("packageName", "com.example.game");
        device.open(uninstall);
        device.pump();
        assertEquals(0, sentCount(Intent.ACTION_DELETE));
        device.install("com.example.game", "1.0");
        device.open(uninstall);
        device.pump();
        assertEquals(1, sentCount(Intent.ACTION_DELETE));
        assertEquals("package:com.example.game", device.sent.get(device.sent.size() - 1).getDataString());
        // the user confirms: the game is gone, the result reaches the screen, which closes
        assertFalse(AgentUtils.isPackageInstalled(device.app, "com.example.game"));
        assertTrue(ShadowLog.getLogsForTag("NWAGENT-INSTALLER").stream().anyMatch(log -> log.msg.equals("Uninstall of com.example.game returned -1")));
        assertFalse(device.top().get() instanceof AppUninstallActivity);
    }

    @Test
    public void settingsStartTheTargetWithItsModule() {
        device.open(new Intent(device.app, SettingsActivity.class));
        waitUntil(() -> device.find(device.top().get().getWindow().getDecorView(), "Test Third-Party Launch") != null);
        assertTrue(device.click("Test Third-Party Launch"));
        Intent launch = sentTo("com.bodyswaps.bodyswap");
        assertEquals("com.unity3d.player.UnityPlayerActivity", launch.getComponent().getClassName());
        assertEquals("biasAsABarrier", launch.getStringExtra("launchModule"));
    }

    @Test
    public void logsAndGameScreensRunTheirDelayedSteps() {
        device.open(new Intent(device.app, LogsActivity.class));
        TextView logs = device.top().get().findViewById(R.id.logs);
        waitUntil(() -> logs.getText().length() > 0);
        // the app's own log, as the headset's logcat gives it
        assertTrue(logs.getText().toString(), logs.getText().toString().contains("I/NWAGENT-SETTINGS: Loading settings"));

        device.install("com.NextWorld.NextWorldMenu", "1.2.0");
        Activity game = device.open(new Intent(device.app, GameActivity.class));
        waitUntil(() -> sentTo("com.NextWorld.NextWorldMenu") != null);
        assertTrue(game.isFinishing() || game.isDestroyed());
    }
}
