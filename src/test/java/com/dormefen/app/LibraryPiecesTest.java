/*
 * Tests five separate pieces under Robolectric, each through its public entry point. The bridge
 * branch of DeferredTask runs against a started MainActivity. The splash dispatchers SplashStep,
 * DeferredTask and SplashListenerStep are read back through SplashKeepCondition. The other three
 * cover the sign-in defaults, ActionBarHost's default methods and back-callback registration
 * through BackDispatchCompat.
 */
package com.dormefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.Pair;
import android.view.KeyEvent;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import app.compat.ActionBarHost;
import app.compat.BackDispatchCompat;
import app.signin.DefaultSignInOptions;
import app.signin.SignInConstants;

import com.capacitorjs.plugins.splashscreen.DeferredTask;
import com.capacitorjs.plugins.splashscreen.SplashScreen;
import com.capacitorjs.plugins.splashscreen.SplashScreen$2;
import com.capacitorjs.plugins.splashscreen.SplashScreen$3;
import com.capacitorjs.plugins.splashscreen.SplashKeepCondition;
import com.capacitorjs.plugins.splashscreen.SplashListenerStep;
import com.capacitorjs.plugins.splashscreen.SplashScreenSettings;
import com.capacitorjs.plugins.splashscreen.SplashStep;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The bridge task, the splash dispatchers, sign-in and app/compat pieces, each from its entry point. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void bridgeTaskRunsThePluginMethodOnItsCall() throws Exception {
        MainActivity activity = AppHost.start().get();
        Bridge bridge = activity.getBridge();
        // PluginCall needs the bridge's MessageHandler, and only the private msgHandler field
        // reaches it. The call id task1 is what AppHost.answer later looks up to read the reply.
        MessageHandler handler = ReflectionHelpers.getField(bridge, "msgHandler");
        PluginCall call = new PluginCall(handler, "BrandSplash", "task1", "isSoundEnabled", new JSObject());
        // Kind 1 resolves BrandSplash's handle id and runs isSoundEnabled with this call, as a
        // queued bridge call would, so the reply's data must carry enabled set to true.
        new DeferredTask(bridge, bridge.getPlugin("BrandSplash"), "isSoundEnabled", call, 1).run();
        assertTrue(AppHost.answer(activity, "task1").getJSONObject("data").getBoolean("enabled"));
    }

    @Test
    public void splashDispatchersReachTheSplashState() {
        MainActivity activity = AppHost.start().get();
        SplashScreen splash = new SplashScreen();
        SplashKeepCondition keep = new SplashKeepCondition(splash);
        SplashScreenSettings settings = new SplashScreenSettings();
        int[] done = {0};

        // Each step is read back through keep: kind 0 sets the flag and kind 1 clears it. Kind 2
        // sets it again, so the false read after the kind-3 step comes from the SplashScreen$2
        // call.
        new SplashStep(splash, 0, activity).run();
        assertTrue(keep.shouldKeep());
        new SplashStep(splash, 1, activity).run();
        assertFalse(keep.shouldKeep());
        new SplashStep(splash, 2, activity).run();
        new SplashStep(new SplashScreen$2(splash), 3, settings).run();
        assertFalse(keep.shouldKeep());

        // Kind 0 shows the splash and calls onAnimationEnd once, which takes done from 0 to 1.
        new DeferredTask(splash, activity, settings, new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) { done[0]++; }
        }, 0).run();
        assertTrue(keep.shouldKeep());
        // Clearing the flag before each listener step means the next true read proves that step
        // set it. Each step runs its listener once, which brings done to 3.
        new SplashStep(splash, 1, activity).run();
        new SplashListenerStep(new SplashScreen$3(splash), settings, true, () -> done[0]++, 0).run();
        assertTrue(keep.shouldKeep());
        new SplashStep(splash, 1, activity).run();
        new SplashListenerStep(splash, activity, false, () -> done[0]++, 1).run();
        assertTrue(keep.shouldKeep());
        assertEquals(3, done[0]);
    }

    @Test
    public void signInOptionsAreAllOneAndTheConfigIsBuiltOnce() {
        // A new instance must equal DEFAULT and share its hash, and it must never equal an
        // unrelated String. DEFAULT_CONFIG reads as the same object twice and has version 1.
        DefaultSignInOptions other = new DefaultSignInOptions();
        assertEquals(DefaultSignInOptions.DEFAULT, other);
        assertEquals(DefaultSignInOptions.DEFAULT.hashCode(), other.hashCode());
        assertNotEquals(DefaultSignInOptions.DEFAULT, "options");
        assertSame(SignInConstants.DEFAULT_CONFIG, SignInConstants.DEFAULT_CONFIG);
        assertEquals(1, SignInConstants.DEFAULT_CONFIG.version);
    }

    @Test
    public void actionBarDefaultsAnswerNotHandled() {
        // Only the abstract methods are overridden, so the five calls below reach ActionBarHost's
        // defaults. Even with onKeyShortcut answering true, the menu key still reports not
        // handled.
        ActionBarHost host = new ActionBarHost() {
            @Override public void setShowHideAnimationEnabled(boolean enabled) { }
            @Override public Context getThemedContext() { return null; }
            @Override public void setBackgroundVisible(boolean visible) { }
            @Override public boolean isShowing() { return true; }
            @Override public void hide() { }
            @Override public int getDisplayOptions() { return 0; }
            @Override public void setHomeButtonEnabled(boolean enabled) { }
            @Override public void setWindowTitle(CharSequence title) { }
            @Override public boolean onKeyShortcut(int keyCode, KeyEvent event) { return true; }
        };
        assertNull(host.startActionMode(null));
        assertFalse(host.hasExpandedActionView());
        assertFalse(host.collapseActionView());
        assertFalse(host.onMenuKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(host.onBackPressed());
    }

    @Test
    public void backListenerIsRegisteredWithTheActivityDispatcherAndUnregistered() {
        // As an app that opts in with android:enableOnBackInvokedCallback does.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        MainActivity activity = AppHost.start().get();
        OnBackInvokedDispatcher dispatcher = BackDispatchCompat.dispatcherOf(activity);
        // The private mCallbacks list is read once and stays live, so it shows the later register
        // and unregister calls. Each entry pairs a callback with its priority.
        List<Pair<OnBackInvokedCallback, Integer>> registered = ReflectionHelpers.getField(dispatcher, "mCallbacks");
        int[] backs = {0};
        // The lambda comes back wrapped in a new OnBackInvokedCallback registered at
        // PRIORITY_DEFAULT. Invoking that callback directly counts one back.
        OnBackInvokedCallback callback = BackDispatchCompat.registerCallback(dispatcher, () -> backs[0]++);
        assertEquals(List.of(Pair.create(callback, OnBackInvokedDispatcher.PRIORITY_DEFAULT)), registered);
        callback.onBackInvoked();
        assertEquals(1, backs[0]);
        BackDispatchCompat.unregisterCallback(dispatcher, callback);
        assertTrue(registered.isEmpty());
    }
}
