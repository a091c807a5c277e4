package agent.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agent.test.TestUtils;

import app.headset.HeadsetProfile;

import com.sysaza.agent.AgentService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** The event queue's rules, in the self-test's storage (test-log.log), where nothing is posted. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    static String event(int order) {
        return "{\"TYPE\":\"taskevent\",\"order\":" + order + "}";
    }

    static List<Object> events(int... orders) {
        List<Object> out = new ArrayList<>();
        for (int order : orders) {
            out.add(event(order));
        }
        return out;
    }

    @Test
    public void orderAcknowledgeMarkSentReloadAndConcurrentReads() throws Exception {
        agent.AgentSettings.customHost = null;
        Device device = new Device();
        // the service gives the queue its files dir; it is created only, so it sends no events of its own
        AgentService service = Robolectric.buildService(AgentService.class).create().get();
        try {
            EventManager.instance = null;
            EventManager.getInstance().logFile = HeadsetProfile.getExternalFile("test-log.log");
            TestUtils.resetTestLog();
            for (int i = 1; i <= 5; i++) {
                EventManager.enqueue(event(i));
            }
            assertEquals(events(1, 2), EventManager.readBatch(2).events);

            // acknowledge and markSent drop what they name (and what is older) from what is pending
            EventManager.acknowledge(EventManager.readBatch(2));
            assertEquals(events(3, 4, 5), EventManager.readAll().events);
            EventManager.markSent(event(4));
            assertEquals(events(5), EventManager.readAll().events);
            // the mark also moves back (the self-test's "Queue Seeking")
            EventManager.markSent(event(2));
            assertEquals(events(3, 4, 5), EventManager.readAll().events);

            // a restart reads the events not sent yet back in their order
            EventManager.markSent(event(3));
            EventManager.enqueue(event(6));
            EventManager.getInstance().reload();
            assertEquals(events(4, 5, 6), EventManager.readAll().events);

            // a reader of the file while events are written sees whole lines only
            String path = EventManager.getStore().getPath();
            Thread writer = new Thread(() -> {
                for (int i = 7; i < 400; i++) {
                    try {
                        EventManager.enqueue(event(i));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            writer.start();
            while (writer.isAlive()) {
                String text = FileStore.readText(path);
                assertTrue(text.isEmpty() || text.endsWith("\n"));
                for (String line : text.split("\n")) {
                    new JSONObject(line).getInt("order");
                }
                assertTrue(EventManager.readAll().errors.isEmpty());
            }
            assertEquals(396, EventManager.readAll().events.size());
            assertEquals(null, FileStore.pendingFile(path));
        } finally {
            EventManager.getInstance().logFile = null;
            service.onDestroy();
            device.stop();
        }
    }
}
