package com.dormefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** Starts MainActivity as Android does, and calls its plugins the way native-bridge.js does. */
public final class AppHost {
    private static int nextCallback;

    public static ActivityController<MainActivity> start() {
        return start(MainActivity.class);
    }

    static <T extends MainActivity> ActivityController<T> start(Class<T> activityClass) {
        // A new process has no overlay yet; the sandbox keeps statics between tests.
        ReflectionHelpers.setStaticField(BrandSplash.class, "overlay", null);
        // A device has a WebView package; Capacitor's Bridge checks its version.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(activityClass).setup();
    }

    /** The app's server stand-in on the port of widget_api_base and server.url, given this data. */
    public static AppServer server(String data) throws Exception {
        Path file = Files.createTempFile("prices", ".properties");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        return AppServer.start(8787, file);
    }

    /** Waits, running the main looper, until the condition holds (or 5 s pass). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Posts {pluginId, methodName, options} to "androidBridge"; answers what reaches fromNative. */
    static JSONObject call(MainActivity activity, String plugin, String method, String options) throws Exception {
        return answer(activity, post(activity, plugin, method, options));
    }

    /** The WebView that the bridge's MessageHandler listens on and answers through. */
    private static WebView bridgeView(MainActivity activity) {
        Object handler = ReflectionHelpers.getField(activity.getBridge(), "msgHandler");
        return ReflectionHelpers.getField(handler, "webView");
    }

    /** Posts a plugin call as native-bridge.js does; returns its callback id. */
    static String post(MainActivity activity, String plugin, String method, String options) {
        String callbackId = "cb" + (++nextCallback);
        ((MessageHandler) shadowOf(bridgeView(activity)).getJavascriptInterface("androidBridge"))
                .postMessage("{\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + plugin
                        + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        return callbackId;
    }

    /** Waits for the window.Capacitor.fromNative(...) answer to the call. */
    static JSONObject answer(MainActivity activity, String callbackId) throws Exception {
        ShadowWebView shadow = shadowOf(bridgeView(activity));
        String answered = "\"callbackId\":\"" + callbackId + "\"";
        await(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains(answered));
        String js = shadow.getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }
}
