package com.sysaza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import agent.request.LaunchRequest;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Device device;
    MainActivity main;

    @Before
    public void boot() throws Exception {
        // The service left by an earlier test is gone with its Robolectric environment.
        AgentService.running = false;
        app.util.AgentUtils.lastServiceCheck = 0L;
        device = new Device();
        main = device.boot();
    }

    @After
    public void stop() {
        device.stop();
    }

    Activity top() {
        return device.top().get();
    }

    Intent explicit(Class<?> cls) {
        return new Intent().setComponent(new ComponentName(device.app, cls));
    }

    @Test
    public void everyScreenOpensFromItsIntentWithLayoutAndTitle() {
        // The options button opens the settings screen (through MainActivity's launcher), whose
        // "OS Apps" preference opens the OS apps screen.
        main.buttonSet.optionsButton.performClick();
        device.pump();
        assertTrue(top() instanceof SettingsActivity);
        assertNotNull(top().findViewById(R.id.settings));
        assertTrue(device.click("OS Apps"));
        assertTrue(top() instanceof SystemAppsActivity);
        assertEquals("Agent", top().getTitle().toString());

        // The logs and game screens.
        device.open(explicit(LogsActivity.class));
        assertTrue(top().findViewById(R.id.logs) instanceof TextView);
        device.open(explicit(GameActivity.class));
        assertNotNull(((android.view.ViewGroup) top().findViewById(android.R.id.content)).getChildAt(0));

        // The runner's title names the APK it installs.
        Intent run = explicit(AppRunActivity.class).putExtra("path", "/sdcard/demo.apk")
                .putExtra("title", "Demo App").putExtra("package", "com.demo.app");
        device.open(run);
        assertEquals("Install Demo App", top().getTitle().toString());
        assertNotNull(top().findViewById(R.id.appIcon));

        // A launch request as the menu app sends it; the title is the app's name.
        LaunchRequest request = LaunchRequest.fromJson("{\"runtime\": {\"name\": \"Demo Runtime\", \"version\": \"1.0.0\","
                + "\"package\": \"com.demo.runtime\", \"activity\": \"com.demo.Main\", \"dist\": \""
                + device.api.baseUrl() + "/dist/demo.apk\"}}");
        AppLaunchActivity.openLauncher(top(), request);
        device.pump();
        assertTrue(top() instanceof AppLaunchActivity);
        assertEquals("Demo Runtime", top().getTitle().toString());
        assertNotNull(top().findViewById(R.id.button_primary));

        // The update prompt for a missing package offers to install it.
        AppRequireUpdateActivity.launchUpdater(top(), "com.NextWorld.NextWorldMenu");
        device.pump();
        assertTrue(top() instanceof AppRequireUpdateActivity);
        assertEquals("Install", ((TextView) top().findViewById(R.id.update_buttonRequireUpdate)).getText().toString());
    }

    @Test
    public void optionsMenuOpensSettingsAndHome() {
        Activity apps = device.open(explicit(SystemAppsActivity.class));
        assertTrue(shadowOf(apps).clickMenuItem(R.id.action_settings));
        device.pump();
        assertTrue(top() instanceof SettingsActivity);

        Activity logs = device.open(explicit(LogsActivity.class));
        assertTrue(device.click("Home"));
        assertTrue(top() instanceof MainActivity);
        assertTrue(shadowOf(logs).clickMenuItem(android.R.id.home));
        device.pump();
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void restarterStartsAgentServiceWhenNotRunning() throws Exception {
        // Every resume schedules the restart alarm; its broadcast starts the service only when it is down.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(AgentService.isRunning());
        for (Service service : device.services) {
            service.onDestroy();
        }
        device.services.clear();
        assertFalse(AgentService.isRunning());

        alarm.operation.send();
        device.pump();
        assertTrue(AgentService.isRunning());
        assertEquals(1, device.services.size());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(device.app).getNextStartedService());
        assertEquals(1, device.services.size());
    }
}
