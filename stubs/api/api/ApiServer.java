// Stand-in for the vendor's API server (not the real service): serves versions, device authentication,
// events, device debug reports and APK downloads from stubs/api/data.json and stubs/api/dist/, on loopback only.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiServer {
    public final HttpServer server;
    public final JSONObject data;
    public final File dist;
    /** Every request body the server was sent, as "METHOD path body", in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public ApiServer(File root) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(root, "data.json").toPath()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        dist = new File(root, "dist");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port with the data in stubs/api. */
    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer(new File("stubs/api"));
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies received on a route, e.g. "events" or "device/NBBBBBBB/debug". */
    public List<String> bodies(String method, String route) {
        List<String> out = new ArrayList<>();
        String prefix = method + " " + route + " ";
        synchronized (received) {
            for (String entry : received) {
                if (entry.startsWith(prefix)) {
                    out.add(entry.substring(prefix.length()));
                }
            }
        }
        return out;
    }

    void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(ex.getRequestMethod() + " " + route + " " + body);
        String[] parts = route.split("/");
        try {
            if (data.has(route) && route.startsWith("versions")) {
                send(ex, 200, data.getJSONObject(route).toString().replace("{host}", baseUrl()).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && parts[0].equals("device") && parts[2].equals("auth")) {
                JSONObject device = data.getJSONObject("devices").optJSONObject(parts[1]);
                if (device == null) {
                    send(ex, 401, "{\"error\":\"unknown device\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String company = device.getString("company");
                JSONObject answer = new JSONObject()
                        .put("device", new JSONObject().put("deviceId", parts[1]).put("name", device.getString("name"))
                                .put("disabled", device.optBoolean("disabled")))
                        .put("company", new JSONObject().put("id", company)
                                .put("name", data.getJSONObject("companies").getString(company)));
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("events") || (parts.length == 3 && parts[0].equals("device") && parts[2].equals("debug"))) {
                send(ex, ex.getRequestMethod().equals("POST") ? 200 : 405, "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 2 && parts[0].equals("dist") && new File(dist, parts[1]).isFile()) {
                send(ex, 200, Files.readAllBytes(new File(dist, parts[1]).toPath()));
            } else {
                send(ex, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
