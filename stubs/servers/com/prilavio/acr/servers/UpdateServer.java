// Stands in for the update server update.example (GET /gonglue_xilie/ping.php?id=&version=&is_android=1).
package com.prilavio.acr.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the latest release of each app id; a ping answers status 1 for a known Android app and
 * hands out the release's update_url when the version asked about is older, else "".
 * Unknown ids and non-Android pings get status 0.
 */
public class UpdateServer {
    private final HttpServer server;
    private final Map<String, String[]> releases = new HashMap<>();

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gonglue_xilie/ping.php", this::ping);
        server.start();
    }

    /** The ping address the app is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gonglue_xilie/ping.php";
    }

    public synchronized void publish(String id, String version, String updateUrl) {
        releases.put(id, new String[]{version, updateUrl});
    }

    public void stop() {
        server.stop(0);
    }

    private void ping(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String[] release;
        synchronized (this) {
            release = releases.get(query.get("id"));
        }
        int status = release != null && "1".equals(query.get("is_android")) ? 1 : 0;
        String updateUrl = "";
        if (status == 1 && compare(query.get("version"), release[0]) < 0) {
            updateUrl = release[1];
        }
        byte[] body = ("{\"status\":" + status + ",\"in_control\":0,\"update_url\":\""
                + updateUrl.replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    static int compare(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
