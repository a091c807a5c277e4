package com.sysaza.agent;

import agent.AgentMessenger;
import agent.AgentSettings;
import agent.BooleanResultJoiner;
import agent.ResultJoiner;
import agent.ServiceResultCallback;
import agent.request.Callback;
import agent.request.EventManager;
import agent.request.NetworkRequest;
import agent.request.RequestTask;
import agent.task.EventReporter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import app.headset.HeadsetProfile;
import app.util.AgentUtils;
import app.work.constraints.BackgroundTask;

import config.AppConfig;
import config.RemoteData;

import core.Message;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import messaging.MessageListener;
import messaging.MessageType;

/**
 * The agent's foreground service: loads the settings, watches memory and threads, authenticates
 * the device, fetches versions, reports session events and answers clients through its messenger.
 * initState: 1 created, 2 settings loaded, 3 started. authState: 1 not yet, 2 running, 3 answered.
 */
public class AgentService extends Service implements MessageListener {
    public static WeakReference<AgentService> serviceRef = new WeakReference<>(null);
    public static WeakReference<Activity> activityRef = new WeakReference<>(null);
    // a menu session was launched from this process
    public static boolean sessionFlag = false;
    public static boolean running = false;
    public static AgentMessenger controller;

    public int initState = 1;
    public int authState = 1;
    // start of the current authentication; older answers are ignored
    public long startTime = 0L;
    public EventReporter worker;
    public Timer eventTimer;
    public HandlerThread workerThread;
    public Handler handler;

    public static AgentService getInstance() {
        return serviceRef.get();
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isSettingsReady() {
        AgentService service = getInstance();
        return service != null && service.initState >= 2;
    }

    public static AgentMessenger getController() {
        return controller;
    }

    public static void logThreadDiagnostics() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        Log.i("NWAGENT-SERVICE", "Active threads: " + threads.size());
        for (Thread thread : threads.keySet()) {
            Log.d("NWAGENT-SERVICE", "- " + thread.getName() + " (" + thread.getState() + ")");
        }
    }

    public final boolean isReady() {
        return this.initState >= 3 && this.authState == 3;
    }

    public final Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRef = new WeakReference<>(this);
        running = true;
        AppConfig.shuttingDown = false;
        NotificationChannel channel = new NotificationChannel("nwagent-service", "Agent service", NotificationManager.IMPORTANCE_LOW);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, "nwagent-service")
                .setContentTitle("Agent")
                .setContentText("The agent is running")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        this.workerThread = new HandlerThread("NWAGENT-WORKER");
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper());
        controller = new AgentMessenger(this, 1, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.initState == 1) {
            Log.i("NWAGENT-SERVICE", "Starting agent service");
            AgentSettings.loadSettings();
            this.initState = 2;
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            this.handler.post(new BackgroundTask(this, activityManager, new ActivityManager.MemoryInfo()));
            this.worker = new EventReporter();
            this.worker.service = this;
            this.eventTimer = new Timer();
            this.eventTimer.schedule(new RequestTask(2, this.worker), 1000L, 1000L);
            this.initState = 3;
            configureAuthHost(null);
            AgentUtils.fetchVersions(this);
        }
        return START_STICKY;
    }

    /**
     * Authenticates the device with the API at the current host. The answer goes to RemoteData through
     * ServiceResultCallback, then to next; together with the network lookup it sets the connection
     * state.
     */
    public final void configureAuthHost(Callback next) {
        this.startTime = new Date().getTime();
        this.authState = 2;
        AppConfig.requestDone = false;
        if (this.worker != null) {
            // the next session event opens a new session
            this.worker.sessionDeviceId = null;
        }
        AtomicBoolean answered = new AtomicBoolean();
        AtomicBoolean online = new AtomicBoolean();
        AtomicInteger done = new AtomicInteger();
        AtomicReference result = new AtomicReference();
        ResultJoiner joiner = new ResultJoiner(answered, online, done, result);
        Log.i("NWAGENT-SERVICE", "Authenticating with " + AgentSettings.getHost());
        new NetworkRequest(this, "device/" + HeadsetProfile.getDeviceId() + "/auth", 0, null,
                new ServiceResultCallback(this, this.startTime, answer -> {
                    joiner.onComplete(answer);
                    if (next != null) {
                        next.onComplete(answer);
                    }
                }));
        new BooleanResultJoiner(online, answered, done, result).accept(AppConfig.requestNetwork(this));
    }

    /**
     * A client's request: an event joins the event queue; a remote read is answered with the
     * remote data.
     */
    @Override
    public void onMessage(Message message) {
        String type = Message.normalize(message.type);
        if (type.equals(MessageType.CLIENT_EVENT.name())) {
            try {
                EventManager.enqueue((String) message.data);
            } catch (Exception e) {
                AppConfig.logError("NWAGENT-SERVICE", e, "Cannot queue client event", message.owner);
            }
            controller.sendResponse(message.id, null);
        } else if (type.equals(MessageType.CLIENT_REMOTE_READ.name())) {
            RemoteData.loadKept();
            controller.sendResponse(message.id, RemoteData.authAnswer);
        } else {
            Log.w("NWAGENT-SERVICE", "Unhandled message " + type + " from " + message.owner);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i("NWAGENT-SERVICE", "Stopping agent service");
        AppConfig.shuttingDown = true;
        running = false;
        if (this.worker != null) {
            this.worker.aborted = true;
        }
        if (this.eventTimer != null) {
            this.eventTimer.cancel();
        }
        this.workerThread.quitSafely();
        try {
            unregisterReceiver(controller);
        } catch (Exception e) {
            Log.w("NWAGENT-SERVICE", "Messenger was not registered");
        }
        serviceRef = new WeakReference<>(null);
        super.onDestroy();
    }
}
