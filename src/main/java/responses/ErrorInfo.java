package responses;

import java.util.Map;

/**
 * A raw HTTP answer: status code, body bytes and headers (names compared without case).
 */
public final class ErrorInfo {
    public final int code;
    public final byte[] data;
    public final Map<String, String> headers;

    public ErrorInfo(int code, byte[] data, Map<String, String> headers) {
        this.code = code;
        this.data = data;
        this.headers = headers;
    }
}
