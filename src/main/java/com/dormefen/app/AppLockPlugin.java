package com.dormefen.app;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.biometric.n_2;
import androidx.biometric.o_2;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import auth.AuthenticatorChecks;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import compat.CompatActivity;
import compat.ModelProvider;

import crypto.CryptoObjectFactory;

import executors.MainThreadExecutors;

import java.util.concurrent.Executor;

/**
 * Biometric gate for the web layer. Shows the system prompt (weak biometric or
 * device credential) and resolves the call on success, rejects on error.
 */
@CapacitorPlugin(name = "AppLock")
public class AppLockPlugin extends Plugin {

    /** BIOMETRIC_WEAK | DEVICE_CREDENTIAL. */
    private static final int AUTHENTICATORS = 33023;

    /**
     * Single-flight guard: only one prompt at a time. Released from the
     * prompt callback.
     */
    private final Object promptGate = new Object();
    /**
     * Guarded by promptGate. Every path that ends a prompt must call finishPrompt, or all later
     * calls are rejected as busy.
     */
    private boolean promptInFlight = false;

    @PluginMethod
    public void available(PluginCall call) {
        // Only a status of 0 counts as available. The raw status is returned as well, so the web
        // layer can tell the other cases apart.
        int status = BiometricManager.from(getContext()).canAuthenticate(AUTHENTICATORS);
        JSObject result = new JSObject();
        result.put("available", status == 0);
        result.put("code", status);
        call.resolve(result);
    }

    @PluginMethod
    public void authenticate(PluginCall call) {
        // These defaults apply only when the call omits title or subtitle.
        final String title = call.getString("title", "قفل ستاره‌نما");
        final String subtitle = call.getString("subtitle", "برای ادامه، هویت خود را تأیید کنید");
        final CompatActivity activity = getActivity();
        if (activity == null) {
            call.reject("no_activity");
            return;
        }

        // The slot is claimed before any asynchronous work, so a second call arriving meanwhile
        // sees busy.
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
        // On API 28 and above the platform main executor is used; older versions post through a
        // Handler on the main looper.
        if (Build.VERSION.SDK_INT >= 28) {
            executor = MainThreadExecutors.of(context);
        } else {
            Handler handler = new Handler(context.getMainLooper());
            executor = new n_2(handler);
        }

        // The prompt is shown on the Activity's UI thread.
        activity.runOnUiThread(() -> {
            // The activity may have changed state since the call was made. The slot is released
            // before rejecting, so the next attempt is not stuck on busy.
            if (activity.isFinishing() || activity.isDestroyed()
                    || activity.getSupportFragmentManager().isStateSaved()) {
                finishPrompt();
                call.reject("not_ready");
                return;
            }

            // Only success and error release the slot. A failed attempt reaches neither callback,
            // so the prompt stays up and the slot stays held.
            BiometricPrompt.AuthenticationCallback cb = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    finishPrompt();
                    call.resolve();
                }

                @Override
                public void onAuthenticationError(int code, CharSequence message) {
                    finishPrompt();
                    // The numeric error code travels as a string in the code slot of the
                    // rejection.
                    call.reject(String.valueOf(message), String.valueOf(code));
                }
            };

            if (executor == null) {
                throw new IllegalArgumentException("Executor must not be null.");
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            BiometricViewModel viewModel =
                    (BiometricViewModel) new ModelProvider(activity).get(BiometricViewModel.class);
            viewModel.d = executor;
            viewModel.e = cb;

            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("Title must be set and non-empty.");
            }
            int authenticators = AUTHENTICATORS;
            if (!AuthenticatorChecks.isSupportedCombination(AUTHENTICATORS)) {
                throw new IllegalArgumentException("Authenticator combination is unsupported on API "
                        + Build.VERSION.SDK_INT + ": BIOMETRIC_WEAK | DEVICE_CREDENTIAL");
            }
            // The negative text is left null, so the check below passes only when the
            // authenticator set allows device credential.
            boolean credentialAllowed = AuthenticatorChecks.isDeviceCredentialAllowed(AUTHENTICATORS);
            if (TextUtils.isEmpty(null) && !credentialAllowed) {
                throw new IllegalArgumentException("Negative text must be set and non-empty.");
            }
            if (!TextUtils.isEmpty(null) && credentialAllowed) {
                throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
            }

            BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo();
            info.a = title;
            info.b = subtitle;
            info.c = null;
            info.d = null;
            info.e = false;
            info.f = false;
            // info.g is read back by the fragment code below to pick the authenticator set.
            info.g = AUTHENTICATORS;

            if (fragmentManager == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            } else if (fragmentManager.isStateSaved()) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            } else {
                BiometricFragment fragment =
                        (BiometricFragment) fragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment");
                // A new fragment is added under the fixed tag, so the next prompt finds it and
                // reuses it instead of adding another.
                if (fragment == null) {
                    fragment = new BiometricFragment();
                    BackStackRecord transaction = new BackStackRecord(fragmentManager);
                    transaction.e(0, fragment, "androidx.biometric.BiometricFragment");
                    transaction.d(true);
                    fragmentManager.x(true);
                    fragmentManager.C();
                }
                FragmentActivity clientActivity = fragment.getActivity();
                if (clientActivity == null) {
                    Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
                } else {
                    BiometricViewModel fragmentModel = fragment.b;
                    fragmentModel.f = info;
                    // info.g was set to AUTHENTICATORS (33023), which is nonzero, so this branch
                    // always wins and the 255 fallback is not taken.
                    int allowed = info.g;
                    if (allowed != 0) {
                        authenticators = allowed;
                    } else if (!info.f) {
                        authenticators = 255;
                    }
                    // authenticators here is 33023, never 15, so this test is false and g is set
                    // to null.
                    if (Build.VERSION.SDK_INT < 30 && authenticators == 15) {
                        fragmentModel.g = CryptoObjectFactory.create();
                    } else {
                        fragmentModel.g = null;
                    }
                    if (fragment.k()) {
                        fragment.b.k = fragment.getString(2131755062);
                    } else {
                        fragment.b.k = null;
                    }
                    if (fragment.k() && BiometricManager.from(clientActivity).canAuthenticate(255) != 0) {
                        fragment.b.n = true;
                        fragment.m();
                    } else if (fragment.b.p) {
                        fragment.a.postDelayed(new o_2(fragment), 600L);
                    } else {
                        fragment.r();
                    }
                }
            }
        });
    }

    /**
     * Clears the busy flag under the same lock taken in authenticate(). Calling it more than once
     * has no further effect.
     */
    private void finishPrompt() {
        synchronized (promptGate) {
            promptInFlight = false;
        }
    }
}
