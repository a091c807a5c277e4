package messaging;

/**
 * The message types the agent and its clients exchange; a message carries its type's name.
 */
public enum MessageType {
    CLIENT_EVENT,
    CLIENT_REMOTE_READ
}
