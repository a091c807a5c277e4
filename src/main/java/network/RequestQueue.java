package network;

import agent.request.LaunchRequest;
import agent.request.QueuedRequest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cache.DiskCache;
import helper.Holder;
import net.CacheThread;
import net.NetworkThread;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The request queue: requests wait in cacheQueue or networkQueue until a dispatcher thread takes
 * them (LaunchRequest starts the threads); answers are delivered on the main looper.
 */
public final class RequestQueue {
    public final AtomicInteger sequenceGenerator = new AtomicInteger();
    // every request added and not yet finished
    public final Set<QueuedRequest> currentRequests = new HashSet<>();
    public final PriorityBlockingQueue<QueuedRequest> cacheQueue = new PriorityBlockingQueue<>();
    public final PriorityBlockingQueue<QueuedRequest> networkQueue = new PriorityBlockingQueue<>();
    public final DiskCache cache;
    public final Holder network;
    public final NetworkThread[] networkThreads;
    public CacheThread cacheThread;
    public final LaunchRequest delivery;

    public RequestQueue(DiskCache cache, Holder network) {
        this.cache = cache;
        this.network = network;
        this.networkThreads = new NetworkThread[2];
        this.delivery = new LaunchRequest(new Handler(Looper.getMainLooper()));
    }

    public void notifyQueued() {
        Log.d("DEMO-VOLLEY", "queued requests: " + this.currentRequests.size());
    }

    // Cancels every current request whose tag is the given object.
    public void cancelAll(Object tag) {
        synchronized (this.currentRequests) {
            for (QueuedRequest request : this.currentRequests) {
                if (request.tag == tag) {
                    request.cancel();
                }
            }
        }
    }

    public void finish(QueuedRequest request) {
        synchronized (this.currentRequests) {
            this.currentRequests.remove(request);
        }
    }
}
