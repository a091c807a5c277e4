package agent;

import com.sysaza.agent.AgentService;

import agent.request.Callback;
import agent.request.RequestResult;

import app.util.AgentUtils;
import config.AppConfig;
import config.RemoteData;
import messaging.MessageType;

public final class ServiceResultCallback implements Callback {
    public final long authStartTime;
    public final Callback next;
    public final AgentService service;

    public ServiceResultCallback(AgentService service, long authStartTime, Callback next) {
        this.service = service;
        this.authStartTime = authStartTime;
        this.next = next;
    }

    @Override
    public final void onComplete(RequestResult result) {
        AgentService service = this.service;
        if (service.startTime != this.authStartTime) return;
        if (result.isSuccess()) {
            RemoteData.applyAuthAnswer(result.body);
        } else {
            AgentService.getController().sendMessage(MessageType.CLIENT_REMOTE_READ, "ERROR:" + result.error.getMessage());
            AgentUtils.fetchVersions(service);
        }
        AppConfig.refresh(service);
        Callback next = this.next;
        if (next != null) {
            next.onComplete(result);
        }
        service.authState = 3;
    }
}
