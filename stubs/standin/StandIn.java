/*
 * STAND-IN, not part of the app: a small HTTPS server that replaces the two servers the app talks
 * to and that can't be had here. It answers both names on one port with one certificate:
 * - the college's SIMS portal (portal.college.example), for AuthManager: GET /login/ gives the login
 *   form and a session cookie, POST /login/ signs that session in when identity and password match
 *   an account given at start, GET /dashboard answers a signed-in session and sends others to
 *   /login/;
 * - the app host (app-host.example): POST /api/analytics keeps and logs the JSON body, GET
 *   /apk/detail?package=P answers the versionCode and versionName of the APK published for P (with
 *   download=1, the APK file itself when one was given).
 * Run: java stubs/standin/StandIn.java KEYSTORE.p12 [--account USER:PASSWORD]...
 *      [--apk PACKAGE:VERSION_CODE:VERSION_NAME[:FILE]]...
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    private static final String SESSION = "sims_session";
    private static final String LOGIN_PAGE = "<html><body><form method=\"post\">"
            + "<input name=\"identity\"><input name=\"password\" type=\"password\">"
            + "<input type=\"submit\" name=\"submit\" value=\"Login\"></form></body></html>";

    /** The analytics bodies received, oldest first. */
    public final List<String> analytics = Collections.synchronizedList(new ArrayList<>());

    private final String keystore;
    private final Map<String, String> accounts;
    /** package name to {versionCode, versionName, APK file or null}. */
    private final Map<String, String[]> apks;
    private final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    private HttpsServer server;

    public StandIn(String keystore, Map<String, String> accounts, Map<String, String[]> apks) {
        this.keystore = keystore;
        this.accounts = accounts;
        this.apks = apks;
    }

    public void start(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("stand-in: " + method + " " + ex.getRequestURI());

        if (path.equals("/login/")) {
            String session = session(ex);
            if (method.equals("POST")) {
                Map<String, String> form = parse(body);
                String password = accounts.get(form.get("identity"));
                if (password != null && password.equals(form.get("password"))) {
                    signedIn.add(session);
                    ex.getResponseHeaders().set("Location", "/dashboard");
                    send(ex, 302, "text/html", new byte[0]);
                    return;
                }
            }
            send(ex, 200, "text/html", LOGIN_PAGE.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/dashboard")) {
            if (signedIn.contains(session(ex))) {
                send(ex, 200, "text/html", "<html><body>Dashboard</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                ex.getResponseHeaders().set("Location", "/login/");
                send(ex, 302, "text/html", new byte[0]);
            }
        } else if (path.equals("/api/analytics") && method.equals("POST")) {
            analytics.add(body);
            System.out.println("stand-in: analytics " + body);
            send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/apk/detail")) {
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            String[] apk = apks.get(query.get("package"));
            if (apk == null) {
                send(ex, 404, "text/plain", "No such package".getBytes(StandardCharsets.UTF_8));
            } else if ("1".equals(query.get("download")) && apk.length > 2) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Path.of(apk[2])));
            } else {
                String json = "{\"package\":\"" + query.get("package") + "\",\"versionCode\":" + apk[0]
                        + ",\"versionName\":\"" + apk[1] + "\"}";
                send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request's session cookie; a request without one gets a new one. */
    private static String session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(SESSION + "=")) {
                    return cookie.substring(SESSION.length() + 1);
                }
            }
        }
        String session = UUID.randomUUID().toString();
        ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/; Secure; HttpOnly");
        return session;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> accounts = new HashMap<>();
        Map<String, String[]> apks = new HashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--account")) {
                String[] account = args[i + 1].split(":", 2);
                accounts.put(account[0], account[1]);
            } else if (args[i].equals("--apk")) {
                String[] apk = args[i + 1].split(":", 4);
                apks.put(apk[0], java.util.Arrays.copyOfRange(apk, 1, apk.length));
            }
        }
        new StandIn(args[0], accounts, apks).start(443);
        System.out.println("stand-in: listening on 127.0.0.1:443");
    }
}
