/*
 * Exercises each plugin as the web page would: a message is posted to the bridge through AppHost,
 * and the test reads the answer passed to fromNative. A fresh MainActivity is started before every
 * test. Answers are JSON holding success plus data, or an error with a message and a code. The
 * bundled-asset web view client is tested directly with hand-built requests.
 */
package com.dormefen.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.WebViewListener;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppHost.start().get();
    }

    /**
     * This waits for the answer, so it suits only methods that answer without user action; calls
     * that wait on a prompt use AppHost.post and AppHost.answer instead.
     */
    private JSONObject call(String plugin, String method, String options) throws Exception {
        return AppHost.call(activity, plugin, method, options);
    }

    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    @Test
    public void appLockAvailableAnswersTheBiometricStatus() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        // With the shadow reporting that authentication is possible, available is true and the
        // status code is 0.
        JSONObject data = call("AppLock", "available", "{}").getJSONObject("data");
        assertTrue(data.getBoolean("available"));
        assertEquals(0, data.getInt("code"));
    }

    @Test
    public void appLockPromptHoldsOneSlotUntilItEnds() throws Exception {
        // Posted without waiting, because the answer comes only once the prompt ends; the returned
        // callback id lets the test collect it later.
        String first = AppHost.post(activity, "AppLock", "authenticate", "{\"title\":\"Unlock\"}");
        AppHost.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Unlock", prompt.getTitle());
        // Without a subtitle option, the prompt shows the app's own default subtitle.
        assertEquals("برای ادامه، هویت خود را تأیید کنید", prompt.getSubtitle());
        // A second request while a prompt is open is refused at once with "busy".
        assertEquals("busy", error(call("AppLock", "authenticate", "{}")));

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        JSONObject rejected = AppHost.answer(activity, first);
        // The prompt's error code 7 and its message come back in the error, the code as the string
        // "7".
        assertEquals("Too many attempts", error(rejected));
        assertEquals("7", rejected.getJSONObject("error").getString("code"));

        // Once the first prompt has ended the slot is free again, and without a title option the
        // default title is used.
        String second = AppHost.post(activity, "AppLock", "authenticate", "{}");
        AppHost.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertEquals("قفل ستاره‌نما", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(AppHost.answer(activity, second).getBoolean("success"));

        activity.finish();
        // After finish, each request gets "not_ready"; the second identical call checks that the
        // refusal repeats and does not happen only once.
        assertEquals("not_ready", error(call("AppLock", "authenticate", "{}")));
        assertEquals("not_ready", error(call("AppLock", "authenticate", "{}")));
    }

    @Test
    public void systemBarsSetTheIconModesAndAnswerInsets() throws Exception {
        // Both light-bar bits in one mask, so a single check shows each bar's mode.
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        assertTrue(call("SystemBars", "setAppearance", "{\"statusBarLight\":true}").getBoolean("success"));
        // With only statusBarLight given, both bits are set, so a missing navigationBarLight
        // follows statusBarLight.
        assertEquals(light, bars.getSystemBarsAppearance() & light);
        call("SystemBars", "setAppearance", "{\"statusBarLight\":true,\"navigationBarLight\":false}");
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, bars.getSystemBarsAppearance() & light);
        call("SystemBars", "setAppearance", "{}");
        // An empty options object clears both bits, so a missing statusBarLight counts as false.
        assertEquals(0, bars.getSystemBarsAppearance() & light);

        JSONObject insets = call("SystemBars", "getInsets", "{}").getJSONObject("data");
        // Only the presence of each side is checked, not its value.
        for (String side : new String[] {"top", "bottom", "left", "right"}) assertTrue(side, insets.has(side));
    }

    @Test
    public void hapticsPerformTheConstantOfTheStyleOnTheWebView() throws Exception {
        // Robolectric's ShadowView records only the one-argument performHapticFeedback.
        int[] last = {-1, 0};
        // The bridge's webView field is swapped for a WebView that records the two-argument
        // performHapticFeedback, which is the form this test expects the plugin to call.
        ReflectionHelpers.setField(activity.getBridge(), "webView", new WebView(activity) {
            @Override
            public boolean performHapticFeedback(int feedbackConstant, int flags) {
                last[0] = feedbackConstant;
                last[1] = flags;
                return true;
            }
        });
        String[] styles = {"heavy", "success", "error", "selection", "unknown"};
        // Paired by index: heavy gives LONG_PRESS, success gives CONFIRM, error gives REJECT,
        // selection gives CLOCK_TICK, and an unknown style falls back to KEYBOARD_TAP.
        int[] constants = {HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.CONFIRM,
                HapticFeedbackConstants.REJECT, HapticFeedbackConstants.CLOCK_TICK, HapticFeedbackConstants.KEYBOARD_TAP};
        int[] performed = new int[styles.length];
        for (int i = 0; i < styles.length; i++) {
            AppHost.call(activity, "Haptics", "impact", "{\"style\":\"" + styles[i] + "\"}");
            performed[i] = last[0];
        }
        assertArrayEquals(constants, performed);
        // Only the last call's flags are checked, and they must ask to ignore the view's haptic
        // setting.
        assertEquals(HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING, last[1]);
    }

    @Test
    public void homeWidgetPinsOnlyWhereTheLauncherCan() throws Exception {
        // The shadowed launcher does not support pinning by default, so supported is false and
        // requestPin fails with "unsupported".
        assertFalse(call("HomeWidget", "isPinSupported", "{}").getJSONObject("data").getBoolean("supported"));
        assertEquals("unsupported", error(call("HomeWidget", "requestPin", "{\"model\":\"chart\"}")));
        shadowOf(AppWidgetManager.getInstance(activity)).setRequestPinAppWidgetSupported(true);
        assertTrue(call("HomeWidget", "isPinSupported", "{}").getJSONObject("data").getBoolean("supported"));
        // Once the launcher supports pinning, a request for the chart model is accepted.
        assertTrue(call("HomeWidget", "requestPin", "{\"model\":\"chart\"}").getJSONObject("data").getBoolean("requested"));
    }

    @Test
    public void brandSplashHidesAndKeepsTheSoundChoice() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 1 of the content view is the overlay; hide removes it from its parent, possibly
        // after the call has answered, hence the wait.
        View overlay = content.getChildAt(1);
        assertTrue(call("BrandSplash", "hide", "{}").getBoolean("success"));
        AppHost.await(() -> overlay.getParent() == null);
        assertNull(overlay.getParent());

        // Sound starts enabled; turning it off is kept by BrandSound, which the last check reads
        // outside the plugin.
        assertTrue(call("BrandSplash", "isSoundEnabled", "{}").getJSONObject("data").getBoolean("enabled"));
        call("BrandSplash", "setSoundEnabled", "{\"enabled\":false}");
        assertFalse(call("BrandSplash", "isSoundEnabled", "{}").getJSONObject("data").getBoolean("enabled"));
        assertFalse(BrandSound.isEnabled(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void externalLinkOpensOnlyHttpUrlsInABrowser() throws Exception {
        // An https URL opens as an ACTION_VIEW intent for that exact URI with
        // FLAG_ACTIVITY_NEW_TASK set.
        assertTrue(call("ExternalLink", "open", "{\"url\":\"https://example.org/a\"}").getBoolean("success"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/a"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A javascript: URL and a missing url both fail with the same message, so only the http
        // and https schemes get through.
        assertEquals("only http(s) urls", error(call("ExternalLink", "open", "{\"url\":\"javascript:alert(1)\"}")));
        assertEquals("only http(s) urls", error(call("ExternalLink", "open", "{}")));
        // With checkActivities on, starting an activity that nothing resolves fails, and the
        // plugin reports that as "no browser installed".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("no browser installed", error(call("ExternalLink", "open", "{\"url\":\"http://example.org\"}")));
    }

    @Test
    public void installSourceAnswersTheInstaller() throws Exception {
        // The installer package name set on the shadow package manager must come back unchanged as
        // installer.
        shadowOf(activity.getPackageManager())
                .setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending",
                call("InstallSource", "get", "{}").getJSONObject("data").getString("installer"));
    }

    private static WebResourceRequest request(String method, String url, boolean mainFrame) {
        // A minimal request with no headers, no redirect and no gesture; only the method, the URL
        // and the main-frame flag vary.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream.
     */
    private static String body(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void webViewClientServesTheShellScriptAndBundledArt() throws Exception {
        WebView webView = activity.getBridge().getWebView();
        BundledAssetWebViewClient client = (BundledAssetWebViewClient) activity.getBridge().getWebViewClient();

        // The shell script is served even with a query string and without port 8787; its body
        // assigns MB_APP_URL and MB_MIN_WEBVIEW.
        WebResourceResponse shell = client.shouldInterceptRequest(webView,
                request("GET", "http://localhost/__shell.js?v=2", false));
        assertEquals("application/javascript", shell.getMimeType());
        assertEquals("window.MB_APP_URL=\"http://localhost:8787\";window.MB_MIN_WEBVIEW=60;", body(shell));

        // An upper-case host still matches, so the host comparison ignores case, and the body must
        // equal the bundled asset public/onboarding/lock.webp.
        WebResourceResponse art = client.shouldInterceptRequest(webView,
                request("GET", "http://LOCALHOST:8787/onboarding/lock.webp", false));
        assertEquals("image/webp", art.getMimeType());
        try (InputStream asset = activity.getAssets().open("public/onboarding/lock.webp")) {
            assertEquals(new String(asset.readAllBytes(), "UTF-8"), body(art));
        }

        // A deeper path or another file name must not be served as bundled art.
        for (String other : new String[] {"http://localhost:8787/onboarding/a/lock.webp",
                "http://localhost:8787/onboarding/other.webp"}) {
            WebResourceResponse passed = client.shouldInterceptRequest(webView, request("GET", other, false));
            assertTrue(other, passed == null || !"image/webp".equals(passed.getMimeType()));
        }
        // A POST to the shell path is not answered with the script, so only GET requests get it.
        WebResourceResponse posted = client.shouldInterceptRequest(webView, request("POST", "http://localhost/__shell.js", false));
        assertTrue(posted == null || !"application/javascript".equals(posted.getMimeType()));
    }

    @Test
    public void webViewClientKeepsAMainFrame404FromTheDefaultHandling() {
        int[] heard = {0};
        activity.getBridge().addWebViewListener(new WebViewListener() {
            @Override public void onReceivedHttpError(WebView view) { heard[0]++; }
        });
        BundledAssetWebViewClient client = (BundledAssetWebViewClient) activity.getBridge().getWebViewClient();
        WebView webView = activity.getBridge().getWebView();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // A 404 for the main frame is kept from the bridge's listeners, so the counter stays at 0.
        client.onReceivedHttpError(webView, request("GET", "http://localhost:8787/x", true), notFound);
        assertEquals(0, heard[0]);
        // A 404 for a request that is not the main frame is passed on, which raises the count to
        // 1.
        client.onReceivedHttpError(webView, request("GET", "http://localhost:8787/x.png", false), notFound);
        assertEquals(1, heard[0]);
        WebResourceResponse failed = new WebResourceResponse("text/html", "UTF-8", 500, "Server Error", null, null);
        client.onReceivedHttpError(webView, request("GET", "http://localhost:8787/", true), failed);
        // The counter only grows, so anything but 1 means a main-frame 500 was passed on too,
        // making the count 2.
        assertNotEquals(1, heard[0]);
    }
}
