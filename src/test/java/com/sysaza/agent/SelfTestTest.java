package com.sysaza.agent;

import static org.junit.Assert.assertTrue;

import agent.AgentSettings;
import agent.request.EventManager;
import agent.test.TestUtils;

import android.view.View;

import app.headset.HeadsetProfile;
import config.AppConfig;
import config.RemoteData;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The settings screen's "Run Self Test" runs the five tests against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class SelfTestTest {

    static boolean shows(Device device, String text) {
        return device.dialog() != null && String.join("\n", device.screen()).contains(text);
    }

    static void waitUntil(Device device, int seconds, BooleanSupplier condition) {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            device.waitFor(100);
        }
        assertTrue(String.join("\n", device.screen()), condition.getAsBoolean());
    }

    @Test
    public void selfTestPassesThenReportsAFailingTest() throws Exception {
        HeadsetProfile.cachedDeviceId = null;
        HeadsetProfile.deviceIdOverride = null;
        RemoteData.authAnswer = null;
        AgentSettings.customHost = null;
        TestUtils.mode = 1;
        EventManager.instance = null;
        Device device = new Device();
        try {
            MainActivity main = device.boot();
            waitUntil(device, 30, () -> AgentService.getInstance().isReady() && AppConfig.requestDone);
            ((View) main.buttonSet.optionsButton).performClick();
            waitUntil(device, 10, () -> device.find(device.screenRoot(), "Run Self Test") != null);
            assertTrue(device.click("Run Self Test"));
            // the progress panel shows on the settings screen while the tests run
            waitUntil(device, 30, () -> device.screen().contains("Setting up Test 1/5: Queue Seeking..."));
            waitUntil(device, 60, () -> device.screen().contains("Passed Test 1/5: Queue Seeking"));
            waitUntil(device, 180, () -> device.dialog() != null);
            assertTrue(String.join("\n", device.screen()), shows(device, "5 tests were successful"));

            // OK would end the process; the dialog is closed instead, and the test log made unwritable
            device.dialog().dismiss();
            File log = new File(HeadsetProfile.getExternalFile("test-log.log"));
            log.delete();
            new File(log, "blocked").mkdirs();
            assertTrue(device.click("Run Self Test"));
            waitUntil(device, 60, () -> device.dialog() != null);
            assertTrue(String.join("\n", device.screen()), shows(device, "Test 1/5: Queue Seeking failed."));
        } finally {
            // back to normal use, as the dialogs' buttons do before they end the process
            TestUtils.switchMode(1);
            AgentSettings.customHost = null;
            for (android.app.Service service : device.services) {
                service.onDestroy();
            }
            device.stop();
        }
    }
}
