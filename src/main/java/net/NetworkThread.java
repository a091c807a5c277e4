package net;

import agent.request.LaunchRequest;
import agent.request.QueuedRequest;

import android.os.Process;
import android.util.Log;

import cache.DiskCache;
import helper.Holder;

import responses.ErrorInfo;
import responses.WorkRequestBuilder;
import responses.WorkResult;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Takes requests from the network queue, performs them and hands the outcome to the delivery.
 * Setting quit and interrupting ends the thread.
 */
public final class NetworkThread extends Thread {
    public final PriorityBlockingQueue<QueuedRequest> queue;
    public final Holder network;
    public final DiskCache cache;
    public final LaunchRequest delivery;
    public volatile boolean quit = false;

    public NetworkThread(PriorityBlockingQueue<QueuedRequest> queue, Holder network, DiskCache cache, LaunchRequest delivery) {
        this.queue = queue;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            QueuedRequest request;
            try {
                request = this.queue.take();
            } catch (InterruptedException e) {
                if (this.quit) {
                    Thread.currentThread().interrupt();
                    return;
                }
                continue;
            }
            process(request);
        }
    }

    public void process(QueuedRequest request) {
        request.addMarker("network-queue-take");
        if (request.isCanceled()) {
            request.finish("network-discard-cancelled");
            return;
        }
        try {
            ErrorInfo answer = this.network.performRequest(request);
            request.addMarker("network-http-complete");
            WorkRequestBuilder response = request.parseResponse(answer);
            if (request.shouldCache) {
                this.cache.put(request.url, (String) response.tag);
                request.addMarker("network-cache-written");
            }
            this.delivery.deliverResponse(request, response, null);
        } catch (WorkResult error) {
            this.delivery.deliverResponse(request, new WorkRequestBuilder(null, error), null);
        } catch (Exception e) {
            Log.e("DEMO-VOLLEY", "Unhandled exception " + e);
            this.delivery.deliverResponse(request, new WorkRequestBuilder(null, new WorkResult(e)), null);
        }
    }
}
