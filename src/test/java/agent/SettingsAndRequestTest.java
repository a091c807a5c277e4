package agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import agent.request.FileStore;
import agent.request.NetworkRequest;
import agent.request.RequestResult;
import agent.request.RequestTask;
import app.headset.HeadsetProfile;
import app.util.AgentUtils;
import com.sysaza.agent.AgentService;
import config.AppConfig;
import host.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The rules the service and the settings rest on: requests, NWCA packing, nw-settings.ini, version.data, the device id. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndRequestTest {
    Device device;
    ServiceController<AgentService> controller;
    final List<RequestResult> results = Collections.synchronizedList(new ArrayList<>());

    void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            device.waitFor(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The service alone, pointed at the stand-in API, once its authentication is in.
    AgentService startService() throws Exception {
        HeadsetProfile.cachedDeviceId = null;
        HeadsetProfile.remoteDeviceId = null;
        HeadsetProfile.remoteDeviceIdLoaded = false;
        AgentSettings.customHost = null;
        AppConfig.setOfflineAuth(false);
        device = new Device();
        controller = Robolectric.buildService(AgentService.class).create().startCommand(0, 1);
        AgentService service = controller.get();
        waitUntil(service::isReady);
        return service;
    }

    @After
    public void tearDown() {
        AppConfig.setOfflineAuth(false);
        if (controller != null) {
            controller.destroy();
        }
        if (device != null) {
            device.stop();
        }
    }

    @Test
    public void requestsAreSentOnceRejectedOfflineAndTimeOut() throws Exception {
        AgentService service = startService();
        NetworkRequest once = new NetworkRequest(service, "versions", 0, null, results::add);
        waitUntil(() -> results.size() == 1);
        assertTrue(results.get(0).body.contains("\"homePico\""));
        new RequestTask(0, once).run();
        assertEquals(1, results.get(1).error.statusCode);

        // offline: refused with code 0 before reaching the API, unless the request allows it
        results.clear();
        int fetched = device.api.bodies("GET", "versions").size();
        AppConfig.setOfflineAuth(true);
        AgentUtils.latestVersions = null;
        new NetworkRequest(service, "versions", 0, null, results::add);
        AgentUtils.fetchVersions(service);
        waitUntil(() -> results.size() == 1 && AgentUtils.latestVersions != null);
        assertEquals(0, results.get(0).error.statusCode);
        assertEquals(fetched + 1, device.api.bodies("GET", "versions").size());
        AppConfig.setOfflineAuth(false);

        // the answer waits on the main looper, not run here; the request's armed timeout fires
        results.clear();
        NetworkRequest slow = new NetworkRequest(service, "slow", 0, null, results::add);
        for (int i = 0; i < 300 && device.api.bodies("GET", "slow").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        slow.timeoutTimer.schedule(new RequestTask(1, slow), 0);
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(408, results.get(0).error.statusCode);
        device.waitFor(300);
        assertEquals(1, results.size());
    }

    @Test
    public void settingsFileParsesNormalisesAndSaves() throws Exception {
        AgentService service = startService();
        String host = device.api.baseUrl();
        File ini = new File(service.getExternalFilesDir(null), "nw-settings.ini");
        device.write("nw-settings.ini", "# headset\nHOST=old # the API\n");
        AgentSettings.loadSettingsFrom("# comment=x\nhost=" + host + "/\nDEV_MODE=TRUE # on\nnot a setting\n");
        assertEquals(host, AgentSettings.getHost());
        assertEquals("custom", AgentSettings.hostType(host));
        assertTrue(AgentSettings.isDevMode());
        assertEquals("TRUE", AgentSettings.getSetting("kiosk_mode"));
        AgentSettings.saveSettings();
        assertEquals("# headset\nHOST=" + host + "/# the API\nKIOSK_MODE=TRUE\nDEV_MODE=TRUE\n", FileStore.readText(ini.getPath()));
        controller.destroy();
        controller = null;

        assertEquals("https://devapi.service.example", AgentSettings.normalizeHost(" Dev "));
        assertEquals("https://example.org", AgentSettings.normalizeHost("Example.ORG/"));
        assertEquals("prod", AgentSettings.hostType(AgentSettings.normalizeHost("prod")));
        // an unreadable file returns to the defaults, not to what an earlier file said
        AgentSettings.loadSettingsFrom("");
        assertEquals("https://api.service.example", AgentSettings.getHost());
        assertFalse(AgentSettings.isDevMode());
        AgentSettings.loadState = 1;
    }

    @Test
    public void versionDataKeepsRaisedVersionsAndDeviceIdIsStable() throws Exception {
        AgentService service = startService();
        service.worker.aborted = true;
        File dir = service.getExternalFilesDir(null);
        File versionData = new File(dir, "version.data");
        versionData.delete();
        AgentUtils.versions = null;
        AgentUtils.loadVersions(service, null);
        AgentUtils.recordVersion(service, "home", "1.2.0");
        AgentUtils.recordVersion(service, "home", "1.1.9");
        assertEquals("1.2.0", AgentUtils.getVersion("com.NextWorld.NextWorldMenu"));
        AgentUtils.recordVersion(service, "home", "1.10");
        AgentUtils.versions = null;
        AgentUtils.loadVersions(service, null);
        assertEquals("1.10", AgentUtils.getVersion("home"));
        AgentUtils.removeVersion(service, "home");
        assertFalse(new JSONObject(FileStore.read(versionData.getPath())).has("com.NextWorld.NextWorldMenu"));

        // generated once and kept in deviceId.data; a valid id in remote.data wins, an invalid one not
        new File(dir, "deviceId.data").delete();
        new File(dir, "remote.data").delete();
        String id = freshDeviceId();
        assertTrue(id.matches("N[A-Z]{7,}"));
        assertEquals(id, freshDeviceId());
        assertEquals(id, FileStore.read(new File(dir, "deviceId.data").getPath()));
        device.write("remote.data", "{\"device\":{\"deviceId\":\"SABCDEFG\"}}");
        assertEquals("SABCDEFG", freshDeviceId());
        device.write("remote.data", "{\"device\":{\"deviceId\":\"Sabcdefg\"}}");
        assertEquals(id, freshDeviceId());
    }

    static String freshDeviceId() {
        HeadsetProfile.cachedDeviceId = null;
        HeadsetProfile.remoteDeviceId = null;
        HeadsetProfile.remoteDeviceIdLoaded = false;
        return HeadsetProfile.getDeviceId();
    }
}
