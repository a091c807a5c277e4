package http;

import agent.request.QueuedRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import responses.ErrorInfo;

/**
 * Performs one HTTP exchange over HttpURLConnection and returns the raw answer, whatever its
 * status.
 */
public final class ConnectionStack {
    public final int kind;

    public ConnectionStack(int kind) {
        this.kind = kind;
    }

    public ErrorInfo execute(QueuedRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            int timeout = request.retryPolicy.timeoutMs;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            switch (request.method) {
                case 0:
                    connection.setRequestMethod("GET");
                    break;
                case 1:
                    connection.setRequestMethod("POST");
                    break;
                case 2:
                    connection.setRequestMethod("PUT");
                    break;
                case 3:
                    connection.setRequestMethod("DELETE");
                    break;
                default:
                    throw new IllegalStateException("Unknown method type.");
            }
            // Only POST and PUT carry the body.
            byte[] body = request.getBody();
            if (body != null && (request.method == 1 || request.method == 2)) {
                connection.setDoOutput(true);
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), String.join(", ", header.getValue()));
                }
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        data.write(buffer, 0, n);
                    }
                }
            }
            return new ErrorInfo(code, data.toByteArray(), headers);
        } finally {
            connection.disconnect();
        }
    }
}
