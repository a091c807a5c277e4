package helper;

import agent.request.QueuedRequest;

import android.widget.EditText;

import http.ConnectionStack;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.util.Collections;

import responses.ErrorInfo;
import responses.WorkResult;

/**
 * Kind 0 is the network that performs queued requests over a ConnectionStack; kind 1 holds the
 * EditText of a LaunchRequest role 16.
 */
public final class Holder {
    public final int kind;
    public final Object target;

    public Holder(ConnectionStack stack) {
        this.kind = 0;
        this.target = stack;
    }

    public Holder(EditText editText) {
        this.kind = 1;
        this.target = editText;
    }

    /**
     * Returns a 2xx answer; an HTTP error fails with its status code, a timeout with 408, and no
     * answer at all with the cause.
     */
    public ErrorInfo performRequest(QueuedRequest request) throws WorkResult {
        ErrorInfo answer;
        try {
            answer = ((ConnectionStack) this.target).execute(request);
        } catch (SocketTimeoutException e) {
            throw new WorkResult(new ErrorInfo(408, new byte[0], Collections.emptyMap()), "Request timed out");
        } catch (IOException e) {
            throw new WorkResult(e);
        }
        if (answer.code < 200 || answer.code > 299) {
            String text = new String(answer.data, StandardCharsets.UTF_8).trim();
            throw new WorkResult(answer, text.isEmpty() ? "HTTP error " + answer.code : text);
        }
        return answer;
    }
}
