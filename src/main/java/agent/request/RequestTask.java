package agent.request;

import android.util.Log;

import agent.AgentSettings;
import agent.task.EventReporter;

import com.sysaza.agent.AgentService;

import util.BitUtils;
import config.AppConfig;
import network.RequestQueue;
import network.TimeoutRetryPolicy;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * One TimerTask for three jobs chosen by kind: 0 sends a NetworkRequest, 1 times it out, and any
 * other value drives an EventReporter.
 */
public final class RequestTask extends TimerTask {

    public final int kind;
    public final Object target;

    public RequestTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        QueuedRequest task;
        Timer timer;
        switch (kind) {
            case 0:
                NetworkRequest request = (NetworkRequest) target;
                request.headers = new HashMap();
                request.headers.put("Content-Type", "text/plain");
                String url = AgentSettings.getHost() + "/" + request.path;
                // A state at or past 2 means the request was already sent or finished, so a repeat
                // fails with code 1.
                if (BitUtils.compare(request.state, 2) >= 0) {
                    Log.e("NWAGENT-REQUEST", "Cannot send more than once");
                    request.fail("Cannot send more than once", 1);
                    request.cancelTimers();
                    return;
                }
                // Demo mode drops event posts silently, with no fail call and no callback.
                if (AppConfig.demoMode && url.contains("/events")) {
                    Log.i("NWAGENT-REQUEST", "Demo mode: rejecting " + url);
                    request.cancelTimers();
                    return;
                }
                // Offline rejection fails with code 0 unless the request allows offline use.
                if (!request.allowOffline && AppConfig.isOffline()) {
                    Log.i("NWAGENT-REQUEST", "Offline mode: rejecting " + url);
                    request.fail("Offline mode enabled.", 0);
                    request.cancelTimers();
                    return;
                }
                // The request is marked in flight before it is queued, so a rerun of this task
                // hits the check above.
                request.setState(2);
                request.queue = (RequestQueue) LaunchRequest.getInstance(request.context).target;
                Log.i("NWAGENT-REQUEST", (request.tag == null ? "fetching " : "sending ") + request.describe());
                request.startTime = new Date().getTime();
                request.task = new QueuedRequest(request, request.method, url, request, request);
                request.task.tag = request;
                request.task.retryPolicy = new TimeoutRetryPolicy(30000);
                request.timeoutTimer = new Timer();
                // Fires 1 ms after the 30000 ms the retry policy allows.
                request.timeoutTimer.schedule(new RequestTask(1, request), 30001L);
                RequestQueue queue = request.queue;
                task = request.task;
                task.requestQueue = queue;
                // currentRequests is guarded by its own monitor; the sequence number is taken
                // after the add.
                synchronized (queue.currentRequests) {
                    queue.currentRequests.add(task);
                }
                task.sequence = queue.sequenceGenerator.incrementAndGet();
                task.addMarker("add-to-queue");
                queue.notifyQueued();
                // Cacheable requests go through the cache queue first, the rest straight to the
                // network queue.
                if (!task.shouldCache) {
                    queue.networkQueue.add(task);
                } else {
                    queue.cacheQueue.add(task);
                }
                // Only the send timer is done: the timeout timer stays armed until the answer.
                request.watchdog.cancel();
                return;
            case 1:
                NetworkRequest pending = (NetworkRequest) target;
                timer = pending.timeoutTimer;
                // Only a request still in flight times out; in every case the timers are released.
                if (BitUtils.matches(pending.state, 2)) {
                    pending.setState(5);
                    String message = pending.describe() + " timed out.";
                    Log.w("NWAGENT-REQUEST", message);
                    task = pending.task;
                    if (task != null) {
                        try {
                            task.cancel();
                        } catch (Exception e) {
                            Log.e("NWAGENT-REQUEST", e.getMessage());
                        }
                    }
                    // Reported as HTTP 408 Request Timeout; finish does not notify the callback,
                    // so that happens here.
                    RequestError error = new RequestError(message, 408);
                    pending.finish(new RequestResult(pending, error));
                    if (pending.callback != null) {
                        pending.callback.onComplete(pending.result);
                    }
                }
                if (timer != null) {
                    timer.cancel();
                }
                // Stops this TimerTask from running again.
                cancel();
                return;
            default:
                long delay = 0L - System.currentTimeMillis();
                if (delay > 0L) {
                    Log.i("3P-TASK", "Delaying tasks for " + delay + "ms...");
                    return;
                }
                EventReporter reporter = ((EventReporter) target).service.worker;
                // nextSendTime holds the earliest time of the next send, so events go out at most
                // once per 15 seconds and never after an abort.
                if (Instant.now().compareTo(reporter.nextSendTime) >= 0 && !reporter.aborted) {
                    // With no session device, an open session is reset so that this pass starts a
                    // new session.
                    if (reporter.sessionDeviceId == null && reporter.sessionOpen) {
                        reporter.sessionOpen = false;
                        reporter.nextSendTime = Instant.EPOCH;
                    }
                    reporter.service = AgentService.getInstance();
                    if (reporter.service != null && !reporter.aborted) {
                        // When sessionOpen is false, a new session with a fresh id opens; otherwise a
                        // ping is sent on the existing session.
                        if (!reporter.sessionOpen) {
                            reporter.sessionId = UUID.randomUUID().toString();
                            reporter.sendEvent("session");
                            reporter.sessionOpen = true;
                        } else {
                            reporter.sendEvent("ping");
                        }
                        reporter.nextSendTime = Instant.now().plus(15, ChronoUnit.SECONDS);
                    }
                }
        }
    }
}
