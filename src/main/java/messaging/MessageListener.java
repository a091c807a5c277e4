package messaging;

import core.Message;

/**
 * Receives the messages an AgentMessenger takes in.
 */
public interface MessageListener {
    void onMessage(Message msg);
}
