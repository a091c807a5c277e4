package agent.request;

/**
 * Extends Error, not Exception; for example, code 408 gives the message "NWAGENT-REQUEST408: "
 * followed by the text.
 */
public final class RequestError extends Error {

    public final int statusCode;

    public RequestError(String message, int statusCode) {
        super("NWAGENT-REQUEST" + statusCode + ": " + message);
        this.statusCode = statusCode;
    }
}
