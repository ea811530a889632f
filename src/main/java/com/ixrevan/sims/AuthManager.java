/*
 * Signs a user into the SIMS portal off the main thread and hands the resulting session to the
 * app's WebView. login runs on one background thread: it loads the login page to collect initial
 * cookies, posts the credentials form, then loads the dashboard and judges success from the
 * status, final URL and page content. request performs each HTTP exchange and follows redirects by
 * hand, so every hop's Set-Cookie headers land in a private CookieManager. On success
 * transferCookies copies those cookies into the WebView cookie store on the main thread while the
 * worker waits, and every outcome reaches the Callback on the main thread.
 */
package com.ixrevan.sims;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AuthManager {

    /**
     * Base of every request, and the URI under which cookies are later read from the jar and
     * written to the WebView store.
     */
    private static final String BASE_URL = "https://portal.college.example";

    /**
     * The callback query parameter is already percent-encoded; this same URL is also sent as the
     * Referer header on every request.
     */
    private static final String LOGIN_URL =
            BASE_URL + "/login/?callback=https%3A%2F%2Fportal.college.example%2F";

    private static final String VERIFY_URL = BASE_URL + "/dashboard";

    /**
     * One shared worker thread, so overlapping login calls run one after another rather than
     * concurrently.
     */
    private static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Callbacks and WebView cookie work are posted here so they run on the UI thread.
     */
    private static final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    /**
     * Both methods are invoked on the main thread through mainHandler, so implementations may
     * update views directly.
     */
    public interface Callback {
        void onSuccess();
        void onError(String error);
    }

    public static void login(
            String username,
            String password,
            Callback callback
    ) {

        executor.execute(() -> {

            try {

                // A fresh in-memory cookie jar for each attempt, so cookies from an earlier failed
                // login are not carried into this one; ACCEPT_ALL stores every cookie the server
                // sends.
                CookieManager cookieManager =
                        new CookieManager(
                                null,
                                CookiePolicy.ACCEPT_ALL
                        );

                // The response is discarded; this GET only puts the server's initial session
                // cookies into the jar before the form is posted.
                request(
                        cookieManager,
                        new URL(LOGIN_URL),
                        "GET",
                        null
                );

                // Both credentials are form-encoded, so a password such as "a&b" is sent as
                // "a%26b" and stays inside its own field.
                String body =
                        "identity=" + encode(username) +
                        "&password=" + encode(password) +
                        "&remember=1" +
                        "&submit=Login";

                // The POST response itself is not inspected; any redirects it triggers are
                // followed inside request, and success is judged by the next step.
                request(
                        cookieManager,
                        new URL(LOGIN_URL),
                        "POST",
                        body
                );

                // The dashboard is fetched with the same jar; without an authenticated session the
                // server is expected to send the request back to the login page.
                Response verify =
                        request(
                                cookieManager,
                                new URL(VERIFY_URL),
                                "GET",
                                null
                        );

                // All three must hold: status 200 after redirects, a final URL outside /login/,
                // and no identity field in the HTML. A redirect back to the login page returns 200
                // but fails the URL test.
                boolean success =
                        verify.status == HttpURLConnection.HTTP_OK
                                && !verify.url.contains("/login/")
                                && !verify.body.contains("name=\"identity\"");

                if (!success) {
                    throw new Exception(
                        "Invalid credentials or authentication failed."
                    );
                }

                // Runs only after verification passed; an exception here, such as no cookies or a
                // timeout, is reported through onError like any other login failure.
                transferCookies(cookieManager);

                mainHandler.post(
                    callback::onSuccess
                );

            } catch (Exception e) {

                // Exceptions that carry no message fall back to the generic connection text below.
                String message = e.getMessage();

                mainHandler.post(() ->
                    callback.onError(
                        message == null
                                ? "Unable to connect to SIMS."
                                : message
                    )
                );
            }
        });
    }

    /**
     * Outcome of the last hop of request: the final status, the body decoded as UTF-8 and the URL
     * that produced it after redirects.
     */
    private static class Response {

        int status;
        String body;
        String url;

        Response(
                int status,
                String body,
                String url
        ) {

            this.status = status;
            this.body = body;
            this.url = url;
        }
    }

    /**
     * Performs one logical request with manual redirects: each iteration opens a new connection,
     * attaches jar cookies for the current URL, sends the body for POST, stores the response
     * cookies, then either moves to the redirect target or returns the body. Throws on a redirect
     * without Location, a redirect leaving HTTPS on the SIMS host, or more than ten hops.
     */
    private static Response request(
            CookieManager cookieManager,
            URL url,
            String method,
            String body
    ) throws Exception {

        for (int redirects = 0; redirects < 10; redirects++) {

            HttpURLConnection conn =
                    (HttpURLConnection) url.openConnection();

            // Automatic following would bypass cookie capture on intermediate responses, so
            // redirects are handled in the loop below.
            conn.setInstanceFollowRedirects(false);

            // 20 seconds to connect and 60 seconds per read; an expired timeout throws, and login
            // turns that into an error message.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);

            conn.setRequestMethod(method);

            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 14) "
                        + "AppleWebKit/537.36 "
                        + "Chrome/140.0.0.0 Mobile Safari/537.36"
            );

            conn.setRequestProperty(
                    "Accept",
                    "text/html,application/xhtml+xml,*/*"
            );

            conn.setRequestProperty(
                    "Referer",
                    LOGIN_URL
            );

            // Builds the Cookie header from the jar for this exact URL; it is recomputed on every
            // hop because earlier hops may have added cookies.
            Map<String, List<String>> stored =
                    cookieManager.get(
                            url.toURI(),
                            Collections.emptyMap()
                    );

            for (Map.Entry<String, List<String>> entry :
                    stored.entrySet()) {

                for (String value : entry.getValue()) {
                    conn.addRequestProperty(
                            entry.getKey(),
                            value
                    );
                }
            }

            // Only POST writes a body, so body must be non-null whenever method is POST or
            // getBytes throws.
            if ("POST".equals(method)) {

                conn.setDoOutput(true);

                conn.setRequestProperty(
                        "Content-Type",
                        "application/x-www-form-urlencoded"
                );

                byte[] data =
                        body.getBytes(StandardCharsets.UTF_8);

                try (OutputStream os =
                             conn.getOutputStream()) {

                    os.write(data);
                }
            }

            // Sends the request and reads the headers; cookies are stored from these before any
            // redirect is followed.
            int status =
                    conn.getResponseCode();

            // Set-Cookie headers from every hop, redirects included, are saved against the URL
            // that set them.
            cookieManager.put(
                    url.toURI(),
                    conn.getHeaderFields()
            );

            String location =
                    conn.getHeaderField("Location");

            // 301, 302, 303, 307 and 308 count as redirects; any other status ends the loop.
            boolean redirect =
                    status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_SEE_OTHER
                            || status == 307
                            || status == 308;

            if (redirect) {

                if (location == null) {
                    conn.disconnect();

                    throw new Exception(
                        "Invalid SIMS redirect."
                    );
                }

                // Location may be relative; resolving it against the current URL turns
                // "/dashboard" into the absolute dashboard address on the same host.
                URL next =
                        new URL(url, location);

                // Only follow redirects that stay on the SIMS host over HTTPS
                if (
                    !"https".equalsIgnoreCase(
                        next.getProtocol()
                    )
                    ||
                    !"portal.college.example"
                        .equalsIgnoreCase(
                            next.getHost()
                        )
                ) {

                    conn.disconnect();

                    throw new Exception(
                        "Unexpected authentication redirect."
                    );
                }

                // A 303, or a 301/302 answering a POST, continues as a bodiless GET; 307 and 308
                // keep the original method and body.
                if (
                    status == HttpURLConnection.HTTP_SEE_OTHER
                    ||
                    (
                        (status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_MOVED_TEMP)
                        && "POST".equals(method)
                    )
                ) {
                    method = "GET";
                    body = null;
                }

                conn.disconnect();

                url = next;

                continue;
            }

            // For 4xx and 5xx the body comes from the error stream, which may be null; either way
            // the method returns rather than throws.
            InputStream stream =
                    status >= 400
                            ? conn.getErrorStream()
                            : conn.getInputStream();

            String content =
                    stream == null
                            ? ""
                            : readStream(stream);

            conn.disconnect();

            // url is the last address requested, which lets login see whether the chain ended on
            // the login page.
            return new Response(
                    status,
                    content,
                    url.toString()
            );
        }

        // Reached only after ten consecutive redirects.
        throw new Exception(
            "Too many SIMS redirects."
        );
    }

    /**
     * Reads the stream to its end in 8 KB chunks and decodes the bytes as UTF-8 regardless of the
     * declared charset; the try-with-resources closes the stream too.
     */
    private static String readStream(
            InputStream stream
    ) throws Exception {

        try (stream;
             ByteArrayOutputStream out =
                     new ByteArrayOutputStream()) {

            byte[] buffer =
                    new byte[8192];

            int length;

            while (
                    (length =
                             stream.read(buffer)) != -1
            ) {
                out.write(
                        buffer,
                        0,
                        length
                );
            }

            return new String(
                    out.toByteArray(),
                    StandardCharsets.UTF_8
            );
        }
    }

    /**
     * Form-encodes with UTF-8, turning spaces into "+" and reserved characters into %XX sequences.
     */
    private static String encode(
            String value
    ) throws Exception {

        return URLEncoder.encode(
                value,
                "UTF-8"
        );
    }

    /**
     * Copies the jar's cookies into the WebView store so the portal opens already signed in. The
     * copy runs on the main thread while the calling thread blocks for up to 20 seconds and
     * rethrows any failure captured there; it must not be called on the main thread, or the posted
     * task cannot run while it waits.
     */
    private static void transferCookies(
            CookieManager cookieManager
    ) throws Exception {

        CountDownLatch latch =
                new CountDownLatch(1);

        // A one-element array lets the main-thread lambda hand its exception back to the waiting
        // thread.
        Exception[] error =
                new Exception[1];

        mainHandler.post(() -> {

            try {

                android.webkit.CookieManager cookies =
                        android.webkit.CookieManager.getInstance();

                cookies.setAcceptCookie(true);

                URI uri =
                        URI.create(BASE_URL);

                // Only cookies the jar associates with the base URI are copied.
                List<HttpCookie> stored =
                        cookieManager.getCookieStore()
                                .get(uri);

                // An empty list means the server set no cookies for this host, so the WebView
                // would not be signed in.
                if (stored.isEmpty()) {
                    throw new Exception(
                        "SIMS did not provide authentication cookies."
                    );
                }

                for (HttpCookie cookie : stored) {

                    StringBuilder value =
                            new StringBuilder();

                    // Rebuilds a Set-Cookie style string, adding attributes only when present,
                    // e.g. "sid=abc; Path=/; Secure; HttpOnly".
                    value.append(cookie.getName())
                            .append("=")
                            .append(cookie.getValue());

                    if (cookie.getPath() != null) {
                        value.append("; Path=")
                                .append(cookie.getPath());
                    }

                    if (cookie.getDomain() != null) {
                        value.append("; Domain=")
                                .append(cookie.getDomain());
                    }

                    if (cookie.getSecure()) {
                        value.append("; Secure");
                    }

                    if (cookie.isHttpOnly()) {
                        value.append("; HttpOnly");
                    }

                    // HttpCookie reports -1 for session cookies, which are written without Max-Age
                    // and stay session cookies in the WebView.
                    if (cookie.getMaxAge() >= 0) {
                        value.append("; Max-Age=")
                                .append(cookie.getMaxAge());
                    }

                    cookies.setCookie(
                            BASE_URL,
                            value.toString()
                    );
                }

                // Persists the store so MainActivity's session check finds the cookies on later
                // launches.
                cookies.flush();

            } catch (Exception e) {
                error[0] = e;
            } finally {
                // Counted down in finally so the waiting thread is released even after an error.
                latch.countDown();
            }
        });

        // await returns false when 20 seconds pass before the main thread has run the copy.
        if (!latch.await(
                20,
                TimeUnit.SECONDS
        )) {
            throw new Exception(
                "Cookie transfer timed out."
            );
        }

        if (error[0] != null) {
            throw error[0];
        }
    }
}
