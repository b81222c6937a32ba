// Plain stand-in for Google sign-in (accounts.google.com consent, oauth2.googleapis.com token/revoke, the userinfo e-mail).
package com.prilavio.acr.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One account (email). The consent page grants at once (or refuses when consent is false) by
 * redirecting to the redirect_uri with a code; /token trades each code once, and refresh tokens
 * for new access tokens; /revoke ends a grant; /oauth2/v2/userinfo answers a live access token.
 */
public class GoogleSignInServer {
    public volatile String email = "user@example.com";
    public volatile boolean consent = true;
    public volatile long expiresIn = 3600;

    private final HttpServer server;
    private final Map<String, String> codes = new HashMap<>();         // code -> redirect_uri
    private final Map<String, String> accessTokens = new HashMap<>();  // access -> refresh
    private final Map<String, Long> expiries = new HashMap<>();        // access -> end, ms
    private final Map<String, Boolean> refreshTokens = new HashMap<>();

    public GoogleSignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/o/oauth2/v2/auth", this::consent);
        server.createContext("/token", this::token);
        server.createContext("/revoke", this::revoke);
        server.createContext("/oauth2/v2/userinfo", userinfoHandler());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** True for an access token this server issued, not yet expired nor revoked. */
    public synchronized boolean isLive(String accessToken) {
        return accessTokens.containsKey(accessToken) && System.currentTimeMillis() < expiries.get(accessToken);
    }

    /** The user info endpoint, also served on the Drive host. */
    public HttpHandler userinfoHandler() {
        return ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ") && isLive(auth.substring(7))) {
                // Only email and verified_email are sent, while Google's answer also carries the
                // account id.
                send(ex, 200, "{\"email\":\"" + email + "\",\"verified_email\":true}");
            } else {
                send(ex, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
            }
        };
    }

    private void consent(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        if (redirect == null || q.get("client_id") == null || !"code".equals(q.get("response_type"))) {
            send(ex, 400, "Error 400: invalid_request");
            return;
        }
        String location;
        if (consent) {
            String code = "4/" + UUID.randomUUID();
            synchronized (this) {
                codes.put(code, redirect);
            }
            // The code goes after an added slash and any state parameter is dropped. Google
            // appends code, scope and state to the redirect_uri exactly as it was given.
            location = redirect + "/?code=" + URLEncoder.encode(code, "UTF-8");
        } else {
            location = redirect + "/?error=access_denied";
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private synchronized void token(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(read(ex), StandardCharsets.UTF_8));
        String refresh;
        // client_id, client_secret and a PKCE code_verifier are never checked. Every refused
        // request answers invalid_grant, including one with an unknown grant_type, which Google
        // answers with unsupported_grant_type.
        if ("authorization_code".equals(f.get("grant_type")) && f.get("code") != null
                && f.get("redirect_uri") != null && f.get("redirect_uri").equals(codes.get(f.get("code")))) {
            codes.remove(f.get("code"));
            refresh = "1//" + UUID.randomUUID();
            refreshTokens.put(refresh, true);
        } else if ("refresh_token".equals(f.get("grant_type")) && refreshTokens.containsKey(f.get("refresh_token"))) {
            refresh = f.get("refresh_token");
        } else {
            send(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = "ya29." + UUID.randomUUID();
        accessTokens.put(access, refresh);
        expiries.put(access, System.currentTimeMillis() + expiresIn * 1000);
        send(ex, 200, "{\"access_token\":\"" + access + "\",\"expires_in\":" + expiresIn
                + ",\"token_type\":\"Bearer\""
                + ("authorization_code".equals(f.get("grant_type")) ? ",\"refresh_token\":\"" + refresh + "\"" : "") + "}");
    }

    private synchronized void revoke(HttpExchange ex) throws IOException {
        // Only the query string is read, so a token sent in a form body, which Google also
        // accepts, gets invalid_token.
        String token = form(ex.getRequestURI().getRawQuery()).get("token");
        String refresh = accessTokens.containsKey(token) ? accessTokens.get(token) : token;
        if (refreshTokens.remove(refresh) == null && accessTokens.remove(token) == null) {
            send(ex, 400, "{\"error\":\"invalid_token\"}");
            return;
        }
        accessTokens.values().removeIf(refresh::equals);
        send(ex, 200, "{}");
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
