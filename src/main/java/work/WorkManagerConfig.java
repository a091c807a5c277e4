package work;

import app.util.AgentUtils;

import java.util.concurrent.ExecutorService;

/**
 * WorkManager's configuration: the settings it came from and its two thread pools.
 */
public final class WorkManagerConfig {
    public final WorkConfiguration workConfiguration;
    public final ExecutorService executor;
    public final ExecutorService taskExecutor;

    public WorkManagerConfig(WorkConfiguration workConfiguration) {
        this.workConfiguration = workConfiguration;
        this.executor = AgentUtils.createExecutor(false);
        this.taskExecutor = AgentUtils.createExecutor(true);
    }
}
