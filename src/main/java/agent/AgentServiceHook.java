package agent;

import app.base.ActivityContext;
import app.offline.OfflineBaseTask;
import com.sysaza.agent.AgentService;

public final class AgentServiceHook extends OfflineBaseTask {
    public AgentServiceHook(ActivityContext ctx) {
        super(ctx);
    }

    @Override
    public final void pingService() {
        if (!AgentService.isRunning()) return;
        AgentService.getInstance();
    }
}
