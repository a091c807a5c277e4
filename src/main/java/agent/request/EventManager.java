package agent.request;

import agent.AgentSettings;

import android.util.Log;

import app.headset.HeadsetProfile;

import com.sysaza.agent.AgentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event queue: one JSON event a line in a file of the app's external files dir, written again
 * on every change, so the events not sent yet survive a restart. Sent events stay in memory behind
 * a sent mark, which markSent can also move back. Each host type (prod, dev, custom) keeps its own
 * file, so events never reach another server; while logFile is set (self-test) the queue lives in
 * that file instead. Events are posted to the API's "events" route, one request at a time, and are
 * marked sent once the server took them.
 */
public final class EventManager {
    public static final EventManager production = new EventManager("prod");
    public static EventManager instance;

    public final String storage;
    public String logFile = null;
    // the events since the file was read, oldest first, the file, and how many of them (from the
    // start) were sent
    public ArrayList lines = null;
    public String loadedPath = null;
    public int sent = 0;
    public boolean posting = false;

    public EventManager(String hostType) {
        this.storage = "events-" + hostType + ".data";
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            String type = AgentSettings.hostType(AgentSettings.getHost());
            instance = "prod".equals(type) ? production : new EventManager(type);
        }
        return instance;
    }

    /**
     * Picks the queue of the current host again (after a host change), then runs done if given; a
     * host of the same type keeps the queue.
     */
    public static synchronized void reset(Runnable done) {
        if (instance != null && !instance.storage.equals("events-" + AgentSettings.hostType(AgentSettings.getHost()) + ".data")) {
            instance = null;
        }
        getInstance();
        if (done != null) {
            done.run();
        }
    }

    public String getStorage() {
        return this.storage;
    }

    public static FileStore getStore() {
        return new FileStore(getInstance().path());
    }

    public String path() {
        return this.logFile != null ? this.logFile : HeadsetProfile.getExternalFile(this.storage);
    }

    public synchronized void reload() {
        this.loadedPath = path();
        this.lines = new ArrayList();
        this.sent = 0;
        String text = FileStore.readText(this.loadedPath);
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.isEmpty()) {
                    this.lines.add(line);
                }
            }
        }
    }

    // The events, read again when logFile moved the queue to another file.
    public synchronized ArrayList lines() {
        if (this.lines == null || !Objects.equals(path(), this.loadedPath)) {
            reload();
        }
        return this.lines;
    }

    // The file keeps the events not sent yet.
    public synchronized void save() throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = this.sent; i < this.lines.size(); i++) {
            text.append(this.lines.get(i)).append('\n');
        }
        FileStore.writeText(this.loadedPath, text.toString());
    }

    // The first count events not sent yet; lines that are not JSON objects are reported as errors.
    public synchronized EventReadout read(int count) {
        EventReadout readout = new EventReadout();
        ArrayList lines = lines();
        readout.lines = lines;
        for (int i = this.sent; i < lines.size() && i - this.sent < count; i++) {
            readout.end = i + 1;
            String line = (String) lines.get(i);
            try {
                new JSONObject(line);
                readout.events.add(line);
            } catch (JSONException e) {
                readout.errors.add("Line " + (i + 1) + " of " + this.loadedPath + ": " + e.getMessage());
            }
        }
        return readout;
    }

    public static void enqueue(String event) throws IOException {
        if (event == null) {
            throw new IOException("No event");
        }
        EventManager queue = getInstance();
        synchronized (queue) {
            queue.lines().add(event);
            queue.save();
        }
        queue.post();
    }

    public static EventReadout readAll() {
        return getInstance().read(Integer.MAX_VALUE);
    }

    public static EventReadout readBatch(int count) {
        return getInstance().read(count);
    }

    // Everything up to the readout's last event counts as sent.
    public static void acknowledge(EventReadout readout) throws IOException {
        if (!readout.events.isEmpty()) {
            markSent((String) readout.events.get(readout.events.size() - 1));
        }
    }

    /**
     * Moves the sent mark to just after event, forward or back: the events behind it are the ones
     * read and posted next.
     */
    public static void markSent(String event) throws IOException {
        getInstance().moveMark(event);
    }

    // The same on this queue; false when it does not hold event.
    public synchronized boolean moveMark(String event) throws IOException {
        int index = lines().indexOf(event);
        if (index < 0) {
            return false;
        }
        this.sent = index + 1;
        save();
        return true;
    }

    // The offline prompt is held back while the self-test keeps its events in the test log.
    public static boolean canShow() {
        return getInstance().logFile == null;
    }

    /**
     * Posts up to 100 of the oldest events as one JSON array, unless a post is under way, the
     * self-test log is attached or the service is not running.
     */
    public void post() {
        AgentService service = AgentService.getInstance();
        EventReadout batch;
        synchronized (this) {
            if (this.posting || this.logFile != null || service == null) {
                return;
            }
            batch = read(100);
            if (batch.events.isEmpty()) {
                return;
            }
            this.posting = true;
        }
        String body = "[" + String.join(",", batch.events) + "]";
        new NetworkRequest(service, "events", 1, body, result -> posted(batch, result));
    }

    /**
     * A failed post keeps its events queued for the next one; posted events also leave memory. The
     * mark moves to the batch's end in this queue, which reset() may have replaced meanwhile, and
     * only while it still holds the lines the batch was read from (the self-test log may have been
     * attached since).
     */
    public void posted(EventReadout batch, RequestResult result) {
        synchronized (this) {
            this.posting = false;
            if (!result.isSuccess()) {
                return;
            }
            if (batch.lines != this.lines) {
                return;
            }
            try {
                this.sent = batch.end;
                save();
            } catch (IOException e) {
                Log.e("NWAGENT-EVENTS", "Could not save the event queue: " + e.getMessage());
                return;
            }
            this.lines.subList(0, this.sent).clear();
            this.sent = 0;
        }
        // a queue that reset() replaced posts no more: its events are not for the current host
        if (this == instance) {
            post();
        }
    }
}
