package net;

import agent.request.LaunchRequest;
import agent.request.QueuedRequest;

import android.os.Process;

import cache.DiskCache;

import responses.WorkRequestBuilder;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Takes cacheable requests from the cache queue: a cached answer is delivered, a miss moves on to
 * the network queue. Setting quit and interrupting ends the thread.
 */
public final class CacheThread extends Thread {
    public final PriorityBlockingQueue<QueuedRequest> cacheQueue;
    public final PriorityBlockingQueue<QueuedRequest> networkQueue;
    public final DiskCache cache;
    public final LaunchRequest delivery;
    public volatile boolean quit = false;

    public CacheThread(PriorityBlockingQueue<QueuedRequest> cacheQueue, PriorityBlockingQueue<QueuedRequest> networkQueue, DiskCache cache, LaunchRequest delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            QueuedRequest request;
            try {
                request = this.cacheQueue.take();
            } catch (InterruptedException e) {
                if (this.quit) {
                    Thread.currentThread().interrupt();
                    return;
                }
                continue;
            }
            request.addMarker("cache-queue-take");
            if (request.isCanceled()) {
                request.finish("cache-discard-canceled");
                continue;
            }
            String cached = this.cache.get(request.url);
            if (cached == null) {
                request.addMarker("cache-miss");
                this.networkQueue.put(request);
                continue;
            }
            request.addMarker("cache-hit");
            this.delivery.deliverResponse(request, new WorkRequestBuilder(cached, null), null);
        }
    }
}
