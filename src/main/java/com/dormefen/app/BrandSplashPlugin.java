package com.dormefen.app;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Bridge for the native brand splash + optional chime setting.
 *
 * <p>JS surface ({@code window.Capacitor.Plugins.BrandSplash}):
 * <ul>
 *   <li>{@code hide()} — fades out and removes the logo overlay (idempotent;
 *       the native ceiling also dismisses it so we can never get stuck).
 *   <li>{@code setSoundEnabled({enabled})} — toggle the chime, persisted.
 *   <li>{@code isSoundEnabled()} — read it back, {@code {enabled}}.
 * </ul>
 *
 * <p>Playback itself is native via {@link BrandSound}; the setting lives in
 * shared preferences read by it.
 */
@CapacitorPlugin(name = "BrandSplash")
public class BrandSplashPlugin extends Plugin {

    @PluginMethod
    public void hide(PluginCall call) {
        // Resolves at once; the fade runs later, posted to the main thread.
        BrandSplash.hide();
        call.resolve();
    }

    @PluginMethod
    public void setSoundEnabled(PluginCall call) {
        // A missing key defaults to true. Boolean.TRUE.equals turns a null result into false
        // instead of failing on unboxing.
        boolean enabled = Boolean.TRUE.equals(call.getBoolean("enabled", true));
        BrandSound.setEnabled(getContext(), enabled);
        call.resolve();
    }

    @PluginMethod
    public void isSoundEnabled(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("enabled", BrandSound.isEnabled(getContext()));
        call.resolve(ret);
    }
}
