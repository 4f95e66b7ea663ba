/*
 * Registers and unregisters back-invocation callbacks on an activity's OnBackInvokedDispatcher.
 * Obtain the dispatcher with dispatcherOf, pass it to registerCallback, and keep the returned
 * callback for unregisterCallback.
 */
package app.compat;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackDispatchCompat {

    public static OnBackInvokedDispatcher dispatcherOf(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback registerCallback(Object dispatcher,
            BackPressedListener listener) {
        // Wraps the listener in a new callback object, and a null listener throws here before
        // anything is registered.
        OnBackInvokedCallback callback = Objects.requireNonNull(listener)::onBackPressed;
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        // Each call creates a distinct callback, so unregistering needs this exact returned
        // object.
        return callback;
    }

    public static void unregisterCallback(Object dispatcher,
            Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(
                (OnBackInvokedCallback) callback);
    }
}
