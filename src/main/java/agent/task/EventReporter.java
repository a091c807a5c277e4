package agent.task;

import agent.request.EventManager;

import android.util.Log;

import app.headset.HeadsetProfile;

import com.sysaza.agent.AgentService;
import com.sysaza.agent.AppLaunchActivity;

import common.DateUtils;

import java.time.Instant;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Queues session events. The service's worker opens a session and pings it, driven by RequestTask
 * kind 2; a third-party reporter (AppLaunchActivity) reports the session of the launched app from
 * start() until stop().
 */
public final class EventReporter implements Runnable {
    // the service's worker: next allowed send, whether a session is open, the device it is for
    public AgentService service;
    public Instant nextSendTime = Instant.EPOCH;
    public boolean aborted = false;
    public boolean sessionOpen = false;
    public String sessionDeviceId;
    public String sessionId;

    // a launched third-party app
    public Instant startTime = Instant.EPOCH;
    public boolean started = false;
    public EventReporter agentWorker;
    public Thread workerThread;
    public boolean stopRequested = false;
    public String packageName;
    public String launchId;
    public String launchTime;
    public String userId;
    public String installId;
    public String appBuild;
    public String appVersion;
    public String locale;
    public String launchGuid;
    public String aceToken;
    public String lastEvent;
    public int eventCount = 0;

    /**
     * Queues one event of this session; a third-party event names the app and its launch.
     */
    public final void sendEvent(String type) {
        try {
            JSONObject event = new JSONObject();
            event.put("TYPE", type);
            event.put("order", ++this.eventCount);
            event.put("sessionId", this.sessionId);
            event.put("deviceId", HeadsetProfile.getDeviceId());
            event.put("appId", this.packageName == null ? "nwagent" : this.packageName);
            event.put("time", DateUtils.format(new Date()));
            if (this.packageName != null) {
                event.put("launchId", this.launchId);
                event.put("launchTime", this.launchTime);
                event.put("userId", this.userId);
                event.put("installId", this.installId);
                event.put("appBuild", this.appBuild);
                event.put("appVersion", this.appVersion);
                event.put("locale", this.locale);
                event.put("launchGuid", this.launchGuid);
                event.put("aceToken", this.aceToken);
            } else {
                this.sessionDeviceId = HeadsetProfile.getDeviceId();
            }
            this.lastEvent = event.toString();
            EventManager.enqueue(this.lastEvent);
        } catch (Exception e) {
            Log.e("3P-TASK", "Cannot queue " + type + " event: " + e);
        }
    }

    // Begins the launched app's session with the launch details AppLaunchActivity holds.
    public final void start() {
        this.service = AgentService.getInstance();
        this.agentWorker = this.service == null ? null : this.service.worker;
        this.packageName = AppLaunchActivity.targetPackage;
        this.launchId = AppLaunchActivity.launchId;
        this.launchTime = AppLaunchActivity.launchTime;
        this.userId = AppLaunchActivity.userId;
        this.installId = AppLaunchActivity.installId;
        this.appBuild = AppLaunchActivity.appBuild;
        this.appVersion = AppLaunchActivity.appVersion;
        this.locale = AppLaunchActivity.locale;
        this.launchGuid = AppLaunchActivity.launchGuid;
        this.aceToken = AppLaunchActivity.aceToken;
        this.sessionId = UUID.randomUUID().toString();
        this.startTime = Instant.now();
        this.stopRequested = false;
        this.started = true;
        this.workerThread = new Thread(this, "3P-TASK");
        this.workerThread.start();
    }

    // The app's session opens, then is pinged every 15 seconds until stop.
    @Override
    public final void run() {
        sendEvent("session");
        while (!this.stopRequested) {
            try {
                Thread.sleep(15000L);
            } catch (InterruptedException e) {
                break;
            }
            if (!this.stopRequested) {
                sendEvent("ping");
            }
        }
        Log.i("3P-TASK", "Third party session ended after " + (Instant.now().toEpochMilli() - this.startTime.toEpochMilli()) + "ms");
    }

    public final void stop() {
        this.stopRequested = true;
        this.started = false;
        if (this.workerThread != null) {
            this.workerThread.interrupt();
        }
    }
}
