package com.dormefen.app;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serves the pre-bundled onboarding artwork from the APK assets instead of the
 * origin, serves the runtime shell script {@code /__shell.js} on the local
 * host, and suppresses the default error handling for main-frame 404s.
 * <p>
 * A request for {@code https://<app host>/onboarding/<name>} where
 * {@code <name>} is one of the bundled files streams straight out of the
 * assets folder; any other file falls through to the default loader.
 * <p>
 * {@code /__shell.js} sets {@code window.MB_APP_URL} and
 * {@code window.MB_MIN_WEBVIEW} for the page.
 */
final class BundledAssetWebViewClient extends BridgeWebViewClient {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Onboarding webp files that ship in the APK's assets folder under
     * {@code public/onboarding/}.
     */
    private static final Set<String> BUNDLED_FILES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "auth-ambient.webp",
            "auth-liquid.webp",
            "lock.webp",
            "price.webp",
            "secure.webp",
            "trade.webp",
            "vault.webp")));

    /** APK-bundled onboarding art is immutable for the lifetime of an app version. */
    private static final Map<String, String> IMMUTABLE_HEADERS =
            Collections.singletonMap("Cache-Control", "public, max-age=31536000, immutable");

    /** The runtime shell script is never cached. */
    private static final Map<String, String> NO_STORE_HEADERS =
            Collections.singletonMap("Cache-Control", "no-store");

    private final AssetManager assets;
    private final String appHost;
    private final String appUrl;
    private final String localHost;
    private final int minWebViewVersion;

    /**
     * The hosts, app URL and version are read once, at construction.
     */
    public BundledAssetWebViewClient(Bridge bridge, AssetManager assets) {
        super(bridge);
        this.assets = assets;
        String appUrl = bridge.getAppUrl();
        this.appUrl = appUrl;
        // getHost() is null for a URL without a host; the request checks treat a null appHost as
        // no match.
        this.appHost = Uri.parse(appUrl).getHost();
        this.localHost = bridge.getHost();
        this.minWebViewVersion = bridge.getConfig().getMinWebViewVersion();
    }

    /**
     * Escapes a value for use inside a double-quoted JS string literal, so a
     * stray quote, backslash, line break or {@code <} cannot break out of it.
     */
    private static String escapeForJsString(String input) {
        // Null yields an empty literal rather than the text "null".
        if (input == null) return "";
        // The extra 8 characters leave room for a few escapes before the builder grows.
        StringBuilder out = new StringBuilder(input.length() + 8);
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                // < is escaped so that a </script> sequence in the value cannot close an enclosing
                // script tag.
                case '<': out.append("\\u003C"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Builds the shell script that exposes the app URL and the minimum
     * WebView version to the page.
     */
    private WebResourceResponse shellScriptResponse() {
        // minWebViewVersion is an int, so it is appended unquoted and needs no escaping; a value
        // of 60 gives window.MB_MIN_WEBVIEW=60;
        String script = "window.MB_APP_URL=\"" + escapeForJsString(appUrl)
                + "\";window.MB_MIN_WEBVIEW=" + minWebViewVersion + ";";
        return new WebResourceResponse(
                "application/javascript",
                "UTF-8",
                200,
                "OK",
                NO_STORE_HEADERS,
                new ByteArrayInputStream(script.getBytes(UTF_8)));
    }

    /**
     * Skips the default error handling for a 404 on the main frame; every
     * other HTTP error goes to the default handling.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // A 404 on a subresource, or any other status on the main frame, still goes to the default
        // handling.
        if (request != null && request.isForMainFrame()
                && errorResponse != null && errorResponse.getStatusCode() == 404) {
            return;
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Intercept matched resource requests.
     *
     * @param view WebView that initiated the request
     * @param request Request being evaluated
     * @return the shell script or a bundled onboarding asset, otherwise the default handling's response
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String path = uri.getPath();
        String host = uri.getHost();
        // Only GET is intercepted; a URL without a path or host goes to the default loader.
        if ("GET".equalsIgnoreCase(request.getMethod()) && path != null && host != null) {
            // getPath excludes the query, so /__shell.js?v=1 matches too. The script is served
            // only on the local host.
            if (localHost != null
                    && localHost.equalsIgnoreCase(host)
                    && "/__shell.js".equals(path)) {
                return shellScriptResponse();
            }
            // The host comparison ignores case because hostnames are case-insensitive.
            if (appHost != null && appHost.equalsIgnoreCase(host) && path.startsWith("/onboarding/")) {
                String rest = path.substring("/onboarding/".length());
                // The name must match exactly, so a nested or parent path such as a/lock.webp
                // never matches, and no other asset can be opened this way.
                if (BUNDLED_FILES.contains(rest)) {
                    try {
                        // The stream is handed to the response unread, so it must not be closed
                        // here.
                        final InputStream body = assets.open("public/onboarding/" + rest, AssetManager.ACCESS_STREAMING);
                        // The encoding is null because the body is binary image data. A max-age of
                        // 31536000 s is 365 days.
                        return new WebResourceResponse("image/webp", null, 200, "OK", IMMUTABLE_HEADERS, body);
                    } catch (IOException ignored) {
                        // Fall through to the default (network) loader.
                    }
                }
            }
        }
        // Everything not matched above, including a bundled file that failed to open, is loaded
        // the default way.
        return super.shouldInterceptRequest(view, request);
    }

}
