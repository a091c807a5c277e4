package com.sysaza.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.AgentMessenger;
import agent.AgentSettings;
import agent.request.EventManager;

import android.content.Intent;

import app.headset.HeadsetProfile;
import config.AppConfig;
import config.RemoteData;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Another app's CLIENT_EVENT request ends in the event queue and at the API, and is answered. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    static void waitUntil(Device device, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            device.waitFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void clientEventIsQueuedPostedAndAnswered() throws Exception {
        HeadsetProfile.cachedDeviceId = null;
        HeadsetProfile.deviceIdOverride = null;
        RemoteData.authAnswer = null;
        AgentSettings.customHost = null;
        EventManager.instance = null;
        Device device = new Device();
        try {
            device.boot();
            waitUntil(device, () -> AgentService.getInstance().isReady() && AppConfig.requestDone);
            // the controller takes requests from 1 s after the service started
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));

            // the request as another app sends it: TYPE, ID, OWNER and DATA packed ("NWCA...")
            String event = "{\"TYPE\":\"taskevent\",\"order\":1,\"value\":\"from a client\"}";
            Intent request = new AgentMessenger(device.app, 2, null).createIntent("NWMSGACTION_CLIENT_REQUEST", "CLIENT_EVENT", event);
            request.putExtra("OWNER", "com.example.client");
            assertTrue(request.getStringExtra("DATA").startsWith("NWCA"));
            String id = request.getStringExtra("ID");
            device.app.sendBroadcast(request);
            device.pump();

            assertTrue(EventManager.readAll().events.contains(event)
                    || device.api.bodies("POST", "events").stream().anyMatch(b -> b.contains(event)));
            assertEquals(1, shadowOf(device.app).getBroadcastIntents().stream()
                    .filter(i -> "NWMSGACTION_AGENT_RESPONSE".equals(i.getAction()) && id.equals(i.getStringExtra("ID"))).count());
            // posted in a JSON array, then gone from the queue
            waitUntil(device, () -> device.api.bodies("POST", "events").stream().anyMatch(b -> b.startsWith("[") && b.contains(event)));
            waitUntil(device, () -> !EventManager.readAll().events.contains(event));

            // a request without DATA is answered and refused; three identical events after it reach the API three times
            AgentMessenger client = new AgentMessenger(device.app, 2, null);
            Intent empty = client.createIntent("NWMSGACTION_CLIENT_REQUEST", "CLIENT_EVENT", null);
            device.app.sendBroadcast(empty);
            String same = "{\"TYPE\":\"taskevent\",\"order\":2}";
            for (int i = 0; i < 3; i++) {
                device.app.sendBroadcast(client.createIntent("NWMSGACTION_CLIENT_REQUEST", "CLIENT_EVENT", same));
            }
            device.pump();
            assertTrue(shadowOf(device.app).getBroadcastIntents().stream()
                    .anyMatch(i -> "NWMSGACTION_AGENT_RESPONSE".equals(i.getAction()) && empty.getStringExtra("ID").equals(i.getStringExtra("ID"))));
            waitUntil(device, () -> EventManager.readAll().events.isEmpty() && !EventManager.getInstance().posting);
            device.waitFor(1000);
            assertEquals(3, device.api.bodies("POST", "events").stream().mapToInt(b -> b.split("\"order\":2", -1).length - 1).sum());
        } finally {
            for (android.app.Service service : device.services) {
                service.onDestroy();
            }
            device.stop();
        }
    }
}
