/*
 * Turns a style name from the web layer into a HapticFeedbackConstants value, then fires it on the
 * bridge WebView from the UI thread, resolving once fired or rejecting when there is no WebView.
 */
package com.dormefen.app;

import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * `HapticsPlugin` 是原生触觉反馈插件。
 * 经 {@code View.performHapticFeedback} 触发，遵循系统「触觉反馈」开关。各 style 映射到
 * 对应的 HapticFeedbackConstants（success/error 在 API 30+ 用 CONFIRM/REJECT）。
 */
@CapacitorPlugin(name = "Haptics")
public class HapticsPlugin extends Plugin {

    private static int constantFor(String style) {
        // Null is mapped to "light" before the switch, since switching on a null String throws
        // NullPointerException; unknown styles also land on KEYBOARD_TAP.
        switch (style == null ? "light" : style) {
            case "selection": return HapticFeedbackConstants.CLOCK_TICK;
            case "light": return HapticFeedbackConstants.KEYBOARD_TAP;
            case "medium": return HapticFeedbackConstants.VIRTUAL_KEY;
            case "heavy": return HapticFeedbackConstants.LONG_PRESS;
            case "success":
                // CONFIRM and REJECT exist only from API 30 (R); older devices get VIRTUAL_KEY for
                // success and LONG_PRESS for error.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? HapticFeedbackConstants.CONFIRM : HapticFeedbackConstants.VIRTUAL_KEY;
            case "error":
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? HapticFeedbackConstants.REJECT : HapticFeedbackConstants.LONG_PRESS;
            case "warning": return HapticFeedbackConstants.LONG_PRESS;
            default: return HapticFeedbackConstants.KEYBOARD_TAP;
        }
    }

    @PluginMethod
    public void impact(final PluginCall call) {
        final int constant = constantFor(call.getString("style", "light"));
        // performHapticFeedback must run on the UI thread (bridge WebView view).
        getBridge().executeOnMainThread(() -> {
            View view = getBridge().getWebView();
            if (view == null) {
                call.reject("no_webview");
                return;
            }
            // FLAG_IGNORE_VIEW_SETTING bypasses the WebView's own hapticFeedbackEnabled flag,
            // leaving suppression to system-level settings; the constant was resolved before
            // posting to the UI thread.
            view.performHapticFeedback(constant, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            call.resolve();
        });
    }
}
