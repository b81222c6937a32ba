// Small working replacement for Google Drive v3 on www.googleapis.com (files list/create, multipart upload, plus GoogleSignInServer's userinfo).
package com.prilavio.acr.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores what it is sent: folders and files by name and parent, files with their bytes. Every
 * request needs a bearer token that GoogleSignInServer issued and still holds.
 */
public class DriveServer {
    public static final String FOLDER = "application/vnd.google-apps.folder";

    public static class Item {
        public String id, name, mimeType;
        public List<String> parents = new ArrayList<>();
        public byte[] data;
    }

    /** Everything stored, by id, in the order it was made. */
    public final Map<String, Item> items = new LinkedHashMap<>();
    private final GoogleSignInServer signIn;
    private final HttpServer server;

    public DriveServer(GoogleSignInServer signIn) throws IOException {
        this.signIn = signIn;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/drive/v3/files", this::files);
        server.createContext("/upload/drive/v3/files", this::upload);
        server.createContext("/oauth2/v2/userinfo", signIn.userinfoHandler());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Item create(String name, String mimeType, List<String> parents, byte[] data) {
        Item item = new Item();
        item.id = UUID.randomUUID().toString().replace("-", "");
        item.name = name;
        item.mimeType = mimeType;
        item.parents.addAll(parents);
        item.data = data;
        items.put(item.id, item);
        return item;
    }

    private boolean authorized(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && signIn.isLive(auth.substring(7))) {
            return true;
        }
        GoogleSignInServer.send(ex, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
        return false;
    }

    private void files(HttpExchange ex) throws IOException {
        if (!authorized(ex)) {
            return;
        }
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                JSONObject meta = new JSONObject(new String(GoogleSignInServer.read(ex), StandardCharsets.UTF_8));
                GoogleSignInServer.send(ex, 200, json(store(meta, null)).toString());
                return;
            }
            // Any method but POST is answered with the list, even on a path under /drive/v3/files
            // that names a file id, where Drive would get, update or delete that file. Every match
            // comes back in one answer with no nextPageToken, whereas Drive pages its results.
            String q = GoogleSignInServer.form(ex.getRequestURI().getRawQuery()).get("q");
            JSONArray files = new JSONArray();
            synchronized (this) {
                for (Item item : items.values()) {
                    if (q == null || matches(item, q)) {
                        files.put(json(item));
                    }
                }
            }
            GoogleSignInServer.send(ex, 200, new JSONObject().put("files", files).toString());
        } catch (IllegalArgumentException e) {
            GoogleSignInServer.send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
        } catch (Exception e) {
            GoogleSignInServer.send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}");
        }
    }

    /** Each term of q: "field = 'value'", "trashed = false", "'id' in parents"; joined by and. */
    private static boolean matches(Item item, String q) {
        // Only these terms, joined by and, are understood. Any other field, operators such as
        // contains or !=, or, not and parentheses all give 400 Invalid Value, although Drive's
        // query language accepts them. Nothing is ever trashed here, so trashed = true matches no
        // item.
        Matcher m = Pattern.compile("\\s*(?:(\\w+)\\s*=\\s*(?:'([^']*)'|(true|false))|'([^']*)'\\s+in\\s+parents)\\s*(and\\b|$)").matcher(q);
        int at = 0;
        boolean all = true;
        while (at < q.length()) {
            if (!m.find(at) || m.start() != at) {
                throw new IllegalArgumentException("Invalid Value");
            }
            at = m.end();
            if (m.group(4) != null) {
                all &= item.parents.contains(m.group(4));
            } else if ("name".equals(m.group(1))) {
                all &= m.group(2).equals(item.name);
            } else if ("mimeType".equals(m.group(1))) {
                all &= m.group(2).equals(item.mimeType);
            } else if ("trashed".equals(m.group(1))) {
                all &= "false".equals(m.group(3));
            } else {
                throw new IllegalArgumentException("Invalid Value");
            }
        }
        return all;
    }

    private void upload(HttpExchange ex) throws IOException {
        if (!authorized(ex)) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        // The uploadType query parameter is never read, so any multipart POST is taken. Media and
        // resumable uploads, which Drive also serves on this path, get 400.
        if (b < 0 || !"POST".equals(ex.getRequestMethod()) || !type.startsWith("multipart/")) {
            GoogleSignInServer.send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}");
            return;
        }
        // Bytes kept one char each, so the parts can be cut by string search.
        String body = new String(GoogleSignInServer.read(ex), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(b + 9).replace("\"", "");
        List<String> parts = new ArrayList<>();
        int at = body.indexOf(delimiter);
        while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
            int start = body.indexOf("\r\n\r\n", at) + 4;
            int end = body.indexOf("\r\n" + delimiter, start);
            if (start < 4 || end < 0) {
                break;
            }
            parts.add(body.substring(start, end));
            at = end + 2;
        }
        try {
            if (parts.size() != 2) {
                throw new IllegalArgumentException("Expected metadata and media parts");
            }
            JSONObject meta = new JSONObject(new String(parts.get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            GoogleSignInServer.send(ex, 200, json(store(meta, parts.get(1).getBytes(StandardCharsets.ISO_8859_1))).toString());
        } catch (Exception e) {
            GoogleSignInServer.send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
        }
    }

    /** A new item from the metadata; each parent must be a stored folder. */
    private synchronized Item store(JSONObject meta, byte[] data) throws Exception {
        List<String> parents = new ArrayList<>();
        JSONArray p = meta.optJSONArray("parents");
        for (int i = 0; p != null && i < p.length(); i++) {
            Item parent = items.get(p.getString(i));
            // An unknown parent id ends the request with 400 here, where Drive answers 404.
            if (parent == null || !FOLDER.equals(parent.mimeType)) {
                throw new IllegalArgumentException("File not found: " + p.getString(i));
            }
            parents.add(parent.id);
        }
        return create(meta.optString("name", "Untitled"), meta.optString("mimeType", "application/octet-stream"), parents, data);
    }

    private static JSONObject json(Item item) throws Exception {
        return new JSONObject().put("kind", "drive#file").put("id", item.id).put("name", item.name).put("mimeType", item.mimeType);
    }
}
