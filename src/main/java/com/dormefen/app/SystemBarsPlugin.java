/*
 * Makes the status and navigation bars transparent with content drawn behind them, sets their icon
 * appearance, and reports the bars' and display cutout's insets in dp; both plugin calls hop to
 * the UI thread and resolve or reject from there, while MainActivity calls the static apply
 * directly.
 */
package com.dormefen.app;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * `SystemBarsPlugin` 是系统栏原生插件。
 * 栏设为透明，图标明暗由 JS 按主题切换；getInsets 返回以 dp 计的系统栏/刘海安全区尺寸。
 */
@CapacitorPlugin(name = "SystemBars")
public class SystemBarsPlugin extends Plugin {

    /** 让系统栏透明；statusBarLight/navBarLight 控制状态栏/导航栏图标明暗。 */
    public static void apply(Window window, boolean statusBarLight, boolean navBarLight) {
        // Passing false lets the layout extend under the bars, which is what makes the transparent
        // colours show the page behind them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the system may paint a contrast scrim behind transparent bars; turning
            // enforcement off keeps them fully clear.
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
        View decor = window.getDecorView();
        // The controller picks its implementation by API level itself; it wraps the decor view.
        WindowInsetsControllerCompat ctrl = new WindowInsetsControllerCompat(window, decor);
        ctrl.setAppearanceLightStatusBars(statusBarLight);
        ctrl.setAppearanceLightNavigationBars(navBarLight);
    }

    private void getInsetsNow(PluginCall call) {
        View decor = getActivity() == null ? null : getActivity().getWindow().getDecorView();
        WindowInsetsCompat windowInsets = decor == null ? null : ViewCompat.getRootWindowInsets(decor);
        JSObject ret = new JSObject();
        if (windowInsets == null) {
            call.reject("no_insets");
            return;
        }
        // Combining systemBars with displayCutout yields, for each side, the larger of the two
        // insets, so a notch deeper than the status bar still counts.
        Insets bars = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Pixels are divided by density to get dp, e.g. a 96 px top inset at density 3.0 gives
        // 32.0.
        ret.put("top", bars.top / density);
        ret.put("bottom", bars.bottom / density);
        ret.put("left", bars.left / density);
        ret.put("right", bars.right / density);
        call.resolve(ret);
    }

    private void setAppearanceNow(PluginCall call, boolean statusBarLight, boolean navBarLight) {
        if (getActivity() == null) {
            call.reject("no_activity");
            return;
        }
        apply(getActivity().getWindow(), statusBarLight, navBarLight);
        call.resolve();
    }

    @PluginMethod
    public void getInsets(final PluginCall call) {
        // Window insets must be read on the UI thread.
        getBridge().executeOnMainThread(() -> getInsetsNow(call));
    }

    @PluginMethod
    public void setAppearance(final PluginCall call) {
        final boolean statusBarLight = Boolean.TRUE.equals(call.getBoolean("statusBarLight"));
        final Boolean navArg = call.getBoolean("navigationBarLight");
        // A missing statusBarLight counts as false, and a missing navigationBarLight copies it, so
        // {statusBarLight: true} sets light appearance (dark icons) on both bars.
        final boolean navBarLight = navArg == null ? statusBarLight : navArg;
        getBridge().executeOnMainThread(() -> setAppearanceNow(call, statusBarLight, navBarLight));
    }
}
