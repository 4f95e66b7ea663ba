/*
 * Exposes two bridge methods for a device lock: available reports whether the combined
 * authenticators can be used, and authenticate shows a BiometricPrompt. authenticate admits one
 * prompt at a time through a flag guarded by promptGate. It sets the flag before scheduling the
 * prompt on the UI thread and clears it through finishPrompt on every later exit: activity not
 * ready, success, or error. The prompt callbacks run on a main-thread executor and settle the
 * PluginCall.
 */
package com.dormefen.app;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.concurrent.Executor;

/**
 * Biometric gate for the web layer. Shows the system prompt (weak biometric or
 * device credential) and resolves the call on success, rejects on error.
 */
@CapacitorPlugin(name = "AppLock")
public class AppLockPlugin extends Plugin {

    /**
     * The same mask serves the availability check and the prompt, so available reflects what
     * authenticate will accept.
     */
    private static final int AUTHENTICATORS =
            BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL;

    /**
     * Single-flight guard: only one prompt at a time. Released from the
     * prompt callback.
     */
    private final Object promptGate = new Object();
    /**
     * Read and written only while holding promptGate.
     */
    private boolean promptInFlight = false;

    @PluginMethod
    public void available(PluginCall call) {
        // The raw status is returned alongside the boolean so the web layer can tell non-success
        // statuses apart.
        int status = BiometricManager.from(getContext()).canAuthenticate(AUTHENTICATORS);
        JSObject result = new JSObject();
        result.put("available", status == BiometricManager.BIOMETRIC_SUCCESS);
        result.put("code", status);
        call.resolve(result);
    }

    @PluginMethod
    public void authenticate(PluginCall call) {
        // These defaults apply when the call omits the title or subtitle.
        final String title = call.getString("title", "قفل ستاره‌نما");
        final String subtitle = call.getString("subtitle", "برای ادامه، هویت خود را تأیید کنید");
        final AppCompatActivity activity = getActivity();
        // The call is rejected before the gate is taken, so there is nothing to release here.
        if (activity == null) {
            call.reject("no_activity");
            return;
        }

        // The check and the set happen under one lock, so two overlapping calls cannot both start
        // a prompt; the second is rejected with busy.
        synchronized (promptGate) {
            if (promptInFlight) {
                call.reject("busy");
                return;
            }
            promptInFlight = true;
        }

        // Main-thread executor for the prompt callbacks.
        Context context = getContext();
        final Executor executor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            executor = ContextCompat.getMainExecutor(context);
        } else {
            Handler handler = new Handler(context.getMainLooper());
            executor = ExecutorCompat.create(handler);
        }

        // The prompt is shown on the Activity's UI thread.
        activity.runOnUiThread(() -> {
            // A prompt cannot be attached to a finishing, destroyed or state-saved activity. The
            // gate is released first, or every later call would be rejected as busy.
            if (activity.isFinishing() || activity.isDestroyed()
                    || activity.getSupportFragmentManager().isStateSaved()) {
                finishPrompt();
                call.reject("not_ready");
                return;
            }

            // onAuthenticationFailed is not overridden, so a rejected attempt keeps the prompt
            // open and the gate held until success or error.
            BiometricPrompt.AuthenticationCallback cb = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    finishPrompt();
                    call.resolve();
                }

                @Override
                public void onAuthenticationError(int code, CharSequence message) {
                    finishPrompt();
                    // The error text becomes the rejection message and the numeric error code
                    // becomes its code, both as strings.
                    call.reject(String.valueOf(message), String.valueOf(code));
                }
            };

            BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .setAllowedAuthenticators(AUTHENTICATORS)
                    .build();
            new BiometricPrompt(activity, executor, cb).authenticate(info);
        });
    }

    private void finishPrompt() {
        synchronized (promptGate) {
            promptInFlight = false;
        }
    }
}
