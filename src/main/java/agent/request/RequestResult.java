package agent.request;

public final class RequestResult {

    public NetworkRequest request;
    public RequestError error;
    public String body;

    public RequestResult(NetworkRequest request, RequestError error) {
        this.request = request;
        this.error = error;
    }

    public RequestResult() {
    }

    /**
     * Success means no error, so the no-argument constructor yields a success.
     */
    public final boolean isSuccess() {
        return this.error == null;
    }
}
