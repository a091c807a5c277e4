package com.sysaza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import agent.AgentSettings;
import app.headset.HeadsetProfile;
import app.util.AgentUtils;
import config.AppConfig;
import config.RemoteData;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

/** The service started by MainActivity authenticates against the stand-in API and reports. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    static void waitUntil(Device device, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            device.waitFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    // What survives from an earlier test in this JVM: the cached device id, remote data, the host.
    static Device boot(String deviceId) throws Exception {
        HeadsetProfile.cachedDeviceId = null;
        HeadsetProfile.remoteDeviceId = null;
        HeadsetProfile.remoteDeviceIdLoaded = false;
        RemoteData.authAnswer = null;
        AgentSettings.customHost = null;
        AgentUtils.latestVersions = null;
        Device device = new Device(deviceId);
        device.boot();
        assertTrue(AgentService.isRunning() && AgentService.isSettingsReady());
        AgentService service = AgentService.getInstance();
        waitUntil(device, () -> service.isReady() && AppConfig.requestDone);
        return device;
    }

    static void shutDown(Device device) {
        for (Service service : device.services) {
            service.onDestroy();
        }
        device.stop();
    }

    static long diagnostics() {
        return ShadowLog.getLogsForTag("NWAGENT-SERVICE").stream().filter(log -> log.msg.startsWith("Thread diagnostics")).count();
    }

    @Test
    public void knownDeviceAuthenticatesFetchesVersionsAndReports() throws Exception {
        Device device = boot("NBBBBBBB");
        try {
            AgentService service = AgentService.getInstance();
            assertEquals(200, AppConfig.responseCode);
            assertEquals(3, AppConfig.networkState);
            assertEquals("5", RemoteData.companyId);
            assertEquals("Sysaza Test Studio", RemoteData.companyName);
            assertEquals("Test Headset", RemoteData.deviceName);
            waitUntil(device, () -> AgentUtils.latestVersions != null);
            assertEquals("1.2.0", AgentUtils.latestVersions.get("com.NextWorld.NextWorldMenu"));
            assertEquals("1.0", AgentUtils.latestVersions.get("com.sysaza.agent"));

            // a session opens, then (once the next send is due) it is pinged; both reach the API
            waitUntil(device, () -> device.api.bodies("POST", "events").stream().anyMatch(b -> b.contains("\"TYPE\":\"session\"")));
            service.worker.nextSendTime = Instant.EPOCH;
            waitUntil(device, () -> device.api.bodies("POST", "events").stream().anyMatch(b -> b.contains("\"TYPE\":\"ping\"")));

            // the memory and thread monitor runs again 30 s later
            long runs = diagnostics();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            shadowOf(service.workerThread.getLooper()).idle();
            assertEquals(runs + 1, diagnostics());

            // a client's remote read is answered to its request id with the authentication answer
            device.app.sendBroadcast(new Intent("NWMSGACTION_CLIENT_REQUEST").putExtra("TYPE", "client_remote_read")
                    .putExtra("ID", "q1").putExtra("OWNER", "com.example.client"));
            device.pump();
            assertTrue(shadowOf(device.app).getBroadcastIntents().stream().anyMatch(i -> "NWMSGACTION_AGENT_RESPONSE".equals(i.getAction())
                    && "q1".equals(i.getStringExtra("ID")) && i.getStringExtra("DATA").contains("Test Headset")));
        } finally {
            shutDown(device);
        }
    }
}
