package app.work.constraints;

import responses.WorkRequestBuilder;
import responses.WorkResult;
import responses.ErrorInfo;

import services.ServiceUtils;

import views.ViewHelper;
import views.ViewProperties;

import animation.ViewAnimatorListener;

import logging.ErrorLogger;

import results.ResultCallable;
import results.ResultHolder;

import callbacks.CallbackRunnable;

import agent.request.Callback;
import agent.request.LaunchRequest;
import agent.request.NetworkRequest;
import agent.request.QueuedRequest;
import agent.request.RequestResult;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.work.impl.background.systemalarm.ConstraintProxy.BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy.BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy.StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy.NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.sysaza.agent.AgentService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger;

/**
 * Runnable whose work is chosen by {@code mode}: 0 updates constraint proxies, 1 delivers a
 * request response, 2 runs a callable and posts its result, 3 starts a view animation, and any
 * other value monitors memory and threads.
 */
public final class BackgroundTask implements Runnable {
    public Object first;
    public Object second;
    public Object third;
    public final int mode;

    /**
     * Mode 4 is not handled by name: run sends every mode outside 0–3 to the memory and thread
     * monitor.
     */
    public BackgroundTask(AgentService agentService, ActivityManager activityManager, ActivityManager.MemoryInfo memoryInfo) {
        this.mode = 4;
        this.third = agentService;
        this.first = activityManager;
        this.second = memoryInfo;
    }

    /**
     * run reads first as the view, second as the listener and third as the animator.
     */
    public BackgroundTask(View view, ViewProperties viewProperties, ViewAnimatorListener viewAnimatorListener, ValueAnimator valueAnimator) {
        this.mode = 3;
        this.first = view;
        this.second = viewAnimatorListener;
        this.third = valueAnimator;
    }

    /**
     * All three fields start null, so they must be set before run or its casts and calls fail.
     */
    public BackgroundTask() {
        this.mode = 2;
    }

    /**
     * How run reads each field depends on the mode given here.
     */
    public BackgroundTask(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int i = this.mode;
        if (i == 0) {
            BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
            Context context = (Context) this.second;
            Intent intent = (Intent) this.first;
            // The finally block finishes the pending broadcast even if reading an extra or
            // toggling a proxy throws. A missing extra reads as false and disables that proxy.
            try {
                boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                Logger.get().log(ConstraintProxyUpdateReceiver.TAG, "Updating proxies: (BatteryNotLowProxy (" + batteryNotLow + "), BatteryChargingProxy (" + batteryCharging + "), StorageNotLowProxy (" + storageNotLow + "), NetworkStateProxy (" + networkState + "), ");
                ServiceUtils.setEnabled(context, BatteryNotLowProxy.class, batteryNotLow);
                ServiceUtils.setEnabled(context, BatteryChargingProxy.class, batteryCharging);
                ServiceUtils.setEnabled(context, StorageNotLowProxy.class, storageNotLow);
                ServiceUtils.setEnabled(context, NetworkStateProxy.class, networkState);
            } finally {
                pendingResult.finish();
            }
        } else if (i == 1) {
            // A canceled request is finished without delivering anything or running the runnable
            // in third.
            if (((QueuedRequest) this.first).isCanceled()) {
                ((QueuedRequest) this.first).finish("canceled-at-delivery");
            } else {
                // A null result takes the success path, with the builder's tag as the message.
                if (((WorkRequestBuilder) this.second).result == null) {
                    QueuedRequest queuedRequest = (QueuedRequest) this.first;
                    String body = (String) ((WorkRequestBuilder) this.second).tag;
                    NetworkRequest requestFromQueue;
                    // The active request may be null. Then nothing is delivered, but the queue
                    // entry is still finished below.
                    synchronized (queuedRequest.activeLock) {
                        requestFromQueue = queuedRequest.activeRequest;
                    }
                    if (requestFromQueue != null) {
                        RequestResult requestResult = new RequestResult();
                        requestResult.request = requestFromQueue;
                        requestResult.body = body;
                        requestFromQueue.finish(requestResult);
                        // The state is set only after finish, and the callback receives the
                        // request's stored result.
                        requestFromQueue.setState(3);
                        Callback callback = requestFromQueue.callback;
                        if (callback != null) {
                            callback.onComplete(requestFromQueue.result);
                        }
                    }
                } else {
                    QueuedRequest queuedRequest2 = (QueuedRequest) this.first;
                    NetworkRequest request;
                    synchronized (queuedRequest2.listenerLock) {
                        request = queuedRequest2.listenerRequest;
                    }
                    if (request != null) {
                        String message = null;
                        WorkResult workResult = ((WorkRequestBuilder) this.second).result;
                        // The failure code defaults to 1 when there is no result or no error info;
                        // the message stays null without a result.
                        int errorCode = 1;
                        if (workResult != null) {
                            ErrorInfo errorInfo = workResult.errorInfo;
                            if (errorInfo != null) {
                                errorCode = errorInfo.code;
                            }
                            message = workResult.getMessage();
                        }
                        request.fail(message, errorCode);
                    }
                }
                // An intermediate response leaves the request open instead of finishing it.
                if (((WorkRequestBuilder) this.second).intermediate) {
                    ((QueuedRequest) this.first).markIntermediate("intermediate-response");
                } else {
                    ((QueuedRequest) this.first).finish("done");
                }
                // The optional runnable runs only after the request is finished or marked
                // intermediate.
                Runnable runnable = (Runnable) this.third;
                if (runnable != null) {
                    runnable.run();
                }
            }
        } else if (i == 2) {
            // An exception from the callable is swallowed, and the holder is posted a null result.
            Object result = null;
            try {
                result = ((ResultCallable) this.first).call();
            } catch (Exception unused) {
            }
            ((Handler) this.third).post(new CallbackRunnable((ResultHolder) this.second, result, 4, false));
        } else if (i != 3) {
            ActivityManager.MemoryInfo memoryInfo = (ActivityManager.MemoryInfo) this.second;
            AgentService agentService = (AgentService) this.third;
            // postDelayed sits inside the try, so any exception here ends the 30-second cycle for
            // good.
            try {
                Log.i("NWAGENT-SERVICE", "Thread diagnostics at " + new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
                AgentService.logThreadDiagnostics();
                ((ActivityManager) this.first).getMemoryInfo(memoryInfo);
                // availMem is cast to float first to avoid integer division. For example, 512 MiB
                // of 4096 MiB gives 12.5%: the warning fires, but no cleanup.
                float availPercent = (float) memoryInfo.availMem / memoryInfo.totalMem * 100.0f;
                Log.d("NWAGENT-SERVICE", "Memory available: " + availPercent + "%");
                if (availPercent < 15.0f) {
                    // 1048576 bytes is 1 MiB; the division truncates, so 1.9 MiB logs as 1MB.
                    long availMb = memoryInfo.availMem / 1048576L;
                    Log.w("NWAGENT-SERVICE", "LOW MEMORY WARNING - Available: " + availMb + "MB");
                    // This check is nested inside the first, so a critical reading always logs the
                    // low-memory warning too.
                    if (availPercent < 10.0f) {
                        Log.e("NWAGENT-SERVICE", "CRITICAL MEMORY - Forcing Volley cleanup");
                        LaunchRequest.shutdownVolley();
                        System.gc();
                        Log.i("NWAGENT-VOLLEY", "Emergency Volley cleanup performed");
                    }
                }
                int iActiveCount = Thread.activeCount();
                if (iActiveCount > 50) {
                    Log.w("NWAGENT-SERVICE", "High thread count detected: " + iActiveCount);
                }
                // Reschedule every 30 seconds while the service's worker thread is alive
                Thread workerThread = agentService.workerThread;
                // The same instance is posted again, so its fields must stay valid between runs.
                if (workerThread != null && !workerThread.isInterrupted()) {
                    agentService.handler.postDelayed(this, 30000L);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("Error monitoring memory: "), "NWAGENT-SERVICE");
            }
        } else {
            // The listener is set before the animator starts.
            ViewHelper.setListener((View) this.first, (ViewAnimatorListener) this.second);
            ((ValueAnimator) this.third).start();
        }
    }
}
