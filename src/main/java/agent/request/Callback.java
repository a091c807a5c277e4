package agent.request;

/**
 * Notified with a request's RequestResult; check isSuccess before using it.
 */
public interface Callback {

    void onComplete(RequestResult result);
}
