package com.dormefen.app;

import a0.e_2;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import d0.a2_2;
import d0.q0_2;
import d0.w1_2;
import d0.z1_2;

import r2.d_2;

/**
 * `SystemBarsPlugin` 是系统栏原生插件。
 * 栏设为透明，图标明暗由 JS 按主题切换；getInsets 返回以 dp 计的系统栏/刘海安全区尺寸。
 */
@CapacitorPlugin(name = "SystemBars")
public class SystemBarsPlugin extends Plugin {

    /** 让系统栏透明；statusBarLight/navBarLight 控制状态栏/导航栏图标明暗。 */
    public static void apply(Window window, boolean statusBarLight, boolean navBarLight) {
        w1.a_2.o(window, false);
        // Both bars are made fully transparent on every call, including the call made on each
        // resume.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            e_2.l(window);
            e_2.u(window);
        }
        View decor = window.getDecorView();
        a3.c_2 decorWrapper = new a3.c_2(decor);
        d_2 ctrl;
        // The controller is chosen by API level: one implementation for API 30+ and another below
        // it. Both wrap the same decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ctrl = new a2_2(window, decorWrapper);
        } else {
            ctrl = new z1_2(window, decorWrapper);
        }
        // The icon modes are set on every call, so each apply overrides whatever appearance was
        // set before. MainActivity passes false for both.
        ctrl.s(statusBarLight);
        ctrl.r(navBarLight);
    }

    private void getInsetsNow(PluginCall call) {
        // A null activity leaves decor and insets null, which rejects with "no_insets" instead of
        // throwing.
        View decor = getActivity() == null ? null : getActivity().getWindow().getDecorView();
        w1_2 windowInsets = decor == null ? null : q0_2.a(decor);
        JSObject ret = new JSObject();
        if (windowInsets == null) {
            call.reject("no_insets");
            return;
        }
        // 135 = 系统栏类型位与刘海（display cutout）类型位的组合
        u.c_2 bars = windowInsets.a.f(135);
        // Pixels are divided by density to give dp, e.g. 96 px at density 3.0 becomes 32 dp.
        float density = getActivity().getResources().getDisplayMetrics().density;
        ret.put("top", bars.b / density);
        ret.put("bottom", bars.d / density);
        ret.put("left", bars.a / density);
        ret.put("right", bars.c / density);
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
        // A missing statusBarLight means false. A missing navigationBarLight follows
        // statusBarLight, so {statusBarLight: true} makes both light.
        final boolean statusBarLight = Boolean.TRUE.equals(call.getBoolean("statusBarLight"));
        final Boolean navArg = call.getBoolean("navigationBarLight");
        final boolean navBarLight = navArg == null ? statusBarLight : navArg;
        // Arguments are read on the calling thread, and the window change is applied on the main
        // thread.
        getBridge().executeOnMainThread(() -> setAppearanceNow(call, statusBarLight, navBarLight));
    }
}
