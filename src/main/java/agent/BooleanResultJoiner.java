package agent;

import agent.request.RequestResult;
import config.AppConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final class BooleanResultJoiner implements Consumer {
    public final AtomicBoolean online;
    public final AtomicInteger completedCount;
    public final AtomicBoolean answered;
    public final AtomicReference resultRef;

    public BooleanResultJoiner(AtomicBoolean online, AtomicBoolean answered, AtomicInteger completedCount, AtomicReference resultRef) {
        this.online = online;
        this.completedCount = completedCount;
        this.answered = answered;
        this.resultRef = resultRef;
    }

    @Override
    public final void accept(Object value) {
        Boolean flag = (Boolean)value;
        this.online.set(flag);
        // Report once both results have arrived
        if (this.completedCount.incrementAndGet() == 2) {
            AppConfig.onBothResults(this.answered.get(), this.online.get(), (RequestResult)this.resultRef.get());
        }

    }
}
