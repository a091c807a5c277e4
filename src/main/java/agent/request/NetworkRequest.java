package agent.request;

import android.content.Context;
import android.util.Log;

import agent.AgentSettings;
import agent.SettingsCallback;

import logging.ErrorLogger;
import network.RequestQueue;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

/**
 * The constructor schedules the send 10 ms later on the watchdog timer, so callers have that long
 * to set callback, allowOffline or headers.
 */
public class NetworkRequest {

    public final Timer watchdog;
    public static int requestCounter = 0;

    public final int id;
    public final Context context;
    public final int method;
    public Timer timeoutTimer;
    public String path;
    public String tag;
    public int state;
    public long startTime;
    public RequestQueue queue;
    public HashMap headers;
    public QueuedRequest task;
    public boolean allowOffline;
    public RequestResult result;
    public Callback callback;

    public NetworkRequest(Context context, String path, int method, String body, Callback callback) {
        this.state = 1;
        this.timeoutTimer = null;
        this.queue = null;
        this.headers = null;
        this.allowOffline = false;
        this.result = null;
        this.startTime = 0L;
        // Numbers requests from 1 for log labels.
        this.id = ++requestCounter;
        this.context = context;
        this.path = path;
        this.method = method;
        // The body becomes tag; a null tag logs as fetching/fetched, otherwise as
        // sending/sent.
        this.tag = body;
        this.callback = callback;
        this.watchdog = new Timer();
        this.watchdog.schedule(new RequestTask(0, this), 10L);
    }

    /**
     * Can be called more than once; cancelling an already cancelled Timer has no effect.
     */
    public final void cancelTimers() {
        if (this.watchdog != null) {
            try {
                Timer timer = this.watchdog;
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("Error canceling request timer: "), "NWAGENT-REQUEST");
            }
        }
        Timer timeout = this.timeoutTimer;
        if (timeout != null) {
            try {
                timeout.cancel();
                this.timeoutTimer.purge();
            } catch (Exception e2) {
                ErrorLogger.log(e2, new StringBuilder("Error canceling timeout timer: "), "NWAGENT-REQUEST");
            }
        }
    }

    public final void finish(RequestResult r) {
        this.result = r;
        // The queued task is cancelled and cleared, so later timeout handling will not cancel it
        // again.
        if (this.task != null) {
            this.task.cancel();
        }
        this.task = null;
        try {
            if (queue != null) {
                RequestQueue requestQueue = (RequestQueue) LaunchRequest.getInstance(context).target;
                if (requestQueue != null) {
                    requestQueue.cancelAll(this);
                }
            }
        } catch (Exception e) {
            Log.e("NWAGENT-REQUEST", e.getMessage());
        }
        Log.i("NWAGENT-REQUEST", (r.isSuccess() ? this.tag == null ? "fetched" : "sent" : "fail:" + r.error.statusCode) + " " + this.describe() + " in " + (new Date().getTime() - startTime) + "ms");
    }

    // Short label for logs: request number, host type and the path after the first '.' and '/'.
    public final String describe() {
        if (this.path == null) {
            return null;
        }
        // With no '.' or '/', indexOf gives -1 and nothing is cut; for example, "a.b/v1/events"
        // becomes "v1:events".
        String str = this.path.substring(this.path.indexOf(46) + 1);
        str = str.substring(str.indexOf(47) + 1);
        str = str.replace('/', ':');
        return "R" + this.id + ":" + AgentSettings.hostType(AgentSettings.getHost()) + ":" + str;
    }

    public final void fail(String message, int statusCode) {
        // Fails with state 4, set after finish; the callback then receives the error result.
        message = message == null ? "Unknown error" : message;
        RequestError error = new RequestError(message, statusCode);
        this.finish(new RequestResult(this, error));
        this.setState(4);
        if (this.callback != null) {
            this.callback.onComplete(this.result);
        }
    }

    /**
     * Blocks the caller up to 31000 ms, 1 s past the 30 s timeout, and returns a 408 result if
     * nothing arrived, including on interrupt.
     */
    public final RequestResult sendSync() {
        RequestResult[] results = new RequestResult[1];
        Object lock = new Object();
        // Replaces any existing callback for this request.
        this.callback = new SettingsCallback(2, lock, results);
        synchronized (lock) {
            if (results[0] == null) {
                try {
                    lock.wait(31000L);
                } catch (InterruptedException ignored) {
                    Log.e(this.describe(), "Synchronous request interrupted");
                }
            }
        }
        return results[0] == null ? new RequestResult(this, new RequestError("Request timed out", 408)) : results[0];
    }

    /**
     * Any state change drops the timeout timer, so the timeout must be scheduled after
     * setState(2).
     */
    public final void setState(int state) {
        this.state = state;
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        if (queue != null && this.context != null) {
            this.queue.cancelAll(this.context);
        }
    }

    @Override
    public final void finalize() throws Throwable {
        cancelTimers();
        super.finalize();
    }
}
