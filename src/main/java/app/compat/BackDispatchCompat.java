package app.compat;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackDispatchCompat {

    /**
     * getOnBackInvokedDispatcher exists only from API 33, so callers must check the version first.
     */
    public static OnBackInvokedDispatcher dispatcherOf(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    /**
     * dispatcher must be an OnBackInvokedDispatcher or the cast throws; a null listener throws
     * NullPointerException.
     */
    public static OnBackInvokedCallback registerCallback(Object dispatcher,
            BackPressedListener listener) {
        androidx.activity.u_2 callback = new androidx.activity.u_2(1,
                Objects.requireNonNull(listener));
        androidx.activity.o_2.k((OnBackInvokedDispatcher) dispatcher,
                callback);
        return callback;
    }

    /**
     * callback should be the object registerCallback returned.
     */
    public static void unregisterCallback(Object dispatcher,
            Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(
                androidx.activity.o_2.f(callback));
    }
}
