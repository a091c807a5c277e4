package agent;

import agent.request.RequestResult;
import config.AppConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final class BooleanResultJoiner implements Consumer {
    public final AtomicBoolean firstFlag;
    public final AtomicInteger completedCount;
    public final AtomicBoolean secondFlag;
    public final AtomicReference resultRef;

    public BooleanResultJoiner(AtomicBoolean firstFlag, AtomicBoolean secondFlag, AtomicInteger completedCount, AtomicReference resultRef) {
        this.firstFlag = firstFlag;
        this.completedCount = completedCount;
        this.secondFlag = secondFlag;
        this.resultRef = resultRef;
    }

    @Override
    public final void accept(Object value) {
        Boolean flag = (Boolean)value;
        this.firstFlag.set(flag);
        // Report once both results have arrived
        if (this.completedCount.incrementAndGet() == 2) {
            AppConfig.onBothResults(this.secondFlag.get(), this.firstFlag.get(), (RequestResult)this.resultRef.get());
        }

    }
}
