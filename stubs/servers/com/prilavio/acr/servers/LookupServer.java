// Stands in for the number-lookup server and its server-time service (EZSingletonHelper.SEARCH_URL, TIME_URL): looks numbers up in a directory file, checks the stamp against its own clock.
package com.prilavio.acr.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * POST /api/search_number (form fields tel_number, device, uid, version, default_cc, cc, stamp)
 * answers Base64 of the result JSON; GET /api/server_time answers this server's Unix seconds.
 * The stamp must be MD5(tel_number + server seconds + salt) for a second within STAMP_WINDOW of
 * this server's clock, otherwise the answer is status -20.
 */
public class LookupServer {

    static final String SALT = "this_is_mobile_2014";
    static final int STAMP_WINDOW = 30;

    private final HttpServer server;
    /** International number, e.g. "+12025550143" -> {name, location, spam label, report count}. */
    private final Map<String, String[]> directory = new HashMap<>();
    /** Seconds this server's clock runs ahead of the machine's. */
    private final long clockOffset;
    /** How many lookups were refused for a stamp that did not match this server's clock. */
    public volatile int refusedStamps;

    /** directoryFile: lines "number;name;location;spam label;report count", '#' starts a comment. */
    public LookupServer(File directoryFile, long clockOffset) throws IOException {
        this.clockOffset = clockOffset;
        for (String line : Files.readAllLines(directoryFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(";", -1);
            if (!line.startsWith("#") && f.length == 5) {
                directory.put(f[0].trim(), new String[]{f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim()});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/server_time", ex -> reply(ex, String.valueOf(now())));
        server.createContext("/api/search_number", ex -> reply(ex, search(form(ex))));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private String search(Map<String, String> form) {
        String tel = form.getOrDefault("tel_number", "");
        String cc = form.getOrDefault("cc", form.getOrDefault("default_cc", ""));
        String stamp = form.getOrDefault("stamp", "");
        if (tel.isEmpty() || cc.isEmpty() || stamp.isEmpty() || form.getOrDefault("uid", "").isEmpty()) {
            return json("status", 0);
        }
        if (!stampValid(tel, stamp)) {
            refusedStamps++;
            return json("status", -20);
        }
        String number = international(tel, cc);
        String[] entry = directory.getOrDefault(number, new String[]{"", "", "", ""});
        return json("status", 1, "faild_error_log", entry[0].isEmpty() ? 1 : 0,
                "area_error_log", entry[1].isEmpty() ? 1 : 0, "name", entry[0], "report_count", entry[3],
                "type_label", entry[2], "avatar", "", "old_tel_number", tel,
                "format_tel_number", format(number, cc), "belong_area", entry[1]);
    }

    private boolean stampValid(String tel, String stamp) {
        long now = now();
        for (long t = now - STAMP_WINDOW; t <= now + STAMP_WINDOW; t++) {
            if (md5(tel + t + SALT).equals(stamp)) {
                return true;
            }
        }
        return false;
    }

    /** "+12025550143" stays; "02025550143" and "2025550143" with cc "1" become "+12025550143". */
    static String international(String tel, String cc) {
        if (tel.startsWith("+")) {
            return tel;
        }
        if (tel.startsWith("00")) {
            return "+" + tel.substring(2);
        }
        return "+" + cc + (tel.startsWith("0") ? tel.substring(1) : tel);
    }

    /** The national part in groups of three, the last group taking the rest: "+1 202 555 0143". */
    static String format(String number, String cc) {
        if (!number.startsWith("+" + cc)) {
            return number;
        }
        String national = number.substring(cc.length() + 1);
        StringBuilder sb = new StringBuilder("+" + cc);
        int i = 0;
        while (national.length() - i > 4) {
            sb.append(' ').append(national, i, i + 3);
            i += 3;
        }
        return sb.append(' ').append(national.substring(i)).toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"k1":v1,...}, Base64-armoured as the protocol has it. */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
            if (kv[i + 1] instanceof String) {
                sb.append('"').append(((String) kv[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                sb.append(kv[i + 1]);
            }
        }
        return Base64.getEncoder().encodeToString(sb.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
