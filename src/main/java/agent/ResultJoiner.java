package agent;

import agent.request.Callback;
import agent.request.RequestError;
import agent.request.RequestResult;
import config.AppConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ResultJoiner implements Callback {
    public final AtomicBoolean answered;
    public final AtomicReference resultRef;
    public final AtomicInteger completedCount;
    public final AtomicBoolean online;

    public ResultJoiner(AtomicBoolean answered, AtomicBoolean online, AtomicInteger completedCount, AtomicReference resultRef) {
        this.answered = answered;
        this.resultRef = resultRef;
        this.completedCount = completedCount;
        this.online = online;
    }

    @Override
    public final void onComplete(RequestResult result) {
        RequestError error = result.error;
        boolean unauthorized = error != null && error.statusCode == 401;
        boolean handled;
        if (result.isSuccess()) {
            handled = true;
        } else {
            handled = unauthorized;
        }

        this.answered.set(handled);
        RequestResult stored;
        if (unauthorized) {
            stored = null;
        } else {
            stored = result;
        }

        this.resultRef.set(stored);
        // Report once both requests have finished
        if (this.completedCount.incrementAndGet() == 2) {
            AppConfig.onBothResults(this.answered.get(), this.online.get(), (RequestResult)this.resultRef.get());
        }

    }
}
