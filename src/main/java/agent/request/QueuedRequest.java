package agent.request;

import android.util.Log;

import network.RequestQueue;
import network.TimeoutRetryPolicy;

import responses.ErrorInfo;
import responses.WorkRequestBuilder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A NetworkRequest as it waits in the RequestQueue: owner supplies the body (its tag, sent as
 * text/plain) and headers; activeRequest receives the answer, listenerRequest the failure. Higher
 * priority runs first, then the order of adding.
 */
public class QueuedRequest implements Comparable<QueuedRequest> {
    public final NetworkRequest owner;
    // 0 GET, 1 POST, 2 PUT, 3 DELETE
    public final int method;
    public final String url;
    public int priority = 2;
    public int sequence;
    public TimeoutRetryPolicy retryPolicy;
    public Object tag;
    public RequestQueue requestQueue;
    public boolean shouldCache = false;
    public boolean canceled = false;

    // lock guards delivered and canceled, activeLock activeRequest, listenerLock listenerRequest
    public final Object lock = new Object();
    public boolean delivered = false;
    public final Object activeLock = new Object();
    public NetworkRequest activeRequest;
    public final Object listenerLock = new Object();
    public NetworkRequest listenerRequest;

    public QueuedRequest(NetworkRequest owner, int method, String url, NetworkRequest listener, NetworkRequest errorListener) {
        this.owner = owner;
        this.method = method;
        this.url = url;
        this.activeRequest = listener;
        this.listenerRequest = errorListener;
    }

    // Marks the request's progress in the verbose log.
    public void addMarker(String marker) {
        if (Log.isLoggable("Volley", Log.VERBOSE)) {
            Log.v("Volley", marker + " " + this.url);
        }
    }

    public void markIntermediate(String marker) {
        addMarker(marker);
    }

    /**
     * Nothing is delivered after a cancel: both receivers are dropped.
     */
    public void cancel() {
        synchronized (this.lock) {
            this.canceled = true;
        }
        synchronized (this.listenerLock) {
            this.listenerRequest = null;
        }
        synchronized (this.activeLock) {
            this.activeRequest = null;
        }
    }

    public boolean isCanceled() {
        synchronized (this.lock) {
            return this.canceled;
        }
    }

    // Leaves the queue's set of current requests.
    public void finish(String marker) {
        if (this.requestQueue != null) {
            this.requestQueue.finish(this);
        }
        addMarker(marker);
    }

    public byte[] getBody() {
        String text = this.owner.tag;
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public Map<String, String> getHeaders() {
        return this.owner.headers == null ? Collections.emptyMap() : this.owner.headers;
    }

    /**
     * The body as text, in the charset the Content-Type names (UTF-8 when none).
     */
    public WorkRequestBuilder parseResponse(ErrorInfo response) {
        Charset charset = StandardCharsets.UTF_8;
        String type = response.headers.get("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    charset = Charset.forName(pair[1].trim());
                }
            }
        }
        return new WorkRequestBuilder(new String(response.data, charset), null);
    }

    @Override
    public int compareTo(QueuedRequest other) {
        return this.priority == other.priority ? this.sequence - other.sequence : other.priority - this.priority;
    }
}
