/*
 * Both commands look up AppWidgetManager afresh on each call; requestPin checks pin support first,
 * then maps the model name to one of four provider classes and resolves with whether the system
 * accepted the pin request.
 */
package com.dormefen.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.dormefen.app.widget.ChartPriceWidget;
import com.dormefen.app.widget.MediumPriceWidget;
import com.dormefen.app.widget.SmallPriceWidget;
import com.dormefen.app.widget.SquarePriceWidget;

/**
 * `HomeWidgetPlugin` 提供桌面挂件命令。前台 WebView 调用：
 *  - requestPin({model})：在启动器上弹「添加挂件」对话框（启动器不支持时返回 unsupported）
 *  - isPinSupported：预判本设备是否可请求 pin
 * 此处只管把 model 映射到对应 AppWidgetProvider 并发起 pin。
 */
@CapacitorPlugin(name = "HomeWidget")
public class HomeWidgetPlugin extends Plugin {

    private AppWidgetManager manager() {
        return (AppWidgetManager) getContext().getSystemService(Context.APPWIDGET_SERVICE);
    }

    private static Class<?> providerFor(String model) {
        // Null becomes "" so the String switch cannot throw; "medium", null and any unrecognised
        // name all fall through to MediumPriceWidget, e.g. "large" pins the medium widget.
        switch (model == null ? "" : model) {
            case "small":
                return SmallPriceWidget.class;
            case "square":
                return SquarePriceWidget.class;
            case "chart":
                return ChartPriceWidget.class;
            case "medium":
            default:
                return MediumPriceWidget.class;
        }
    }

    @PluginMethod
    public void isPinSupported(PluginCall call) {
        JSObject result = new JSObject();
        boolean supported = manager().isRequestPinAppWidgetSupported();
        result.put("supported", supported);
        call.resolve(result);
    }

    @PluginMethod
    public void requestPin(PluginCall call) {
        String model = call.getString("model", "medium");
        AppWidgetManager mgr = manager();
        if (!mgr.isRequestPinAppWidgetSupported()) {
            call.reject("unsupported");
            return;
        }
        ComponentName provider = new ComponentName(getContext(), providerFor(model));
        // Null extras and a null success callback: the returned flag says the pin dialog was
        // requested, not that the user placed the widget, so the caller gets no confirmation of
        // placement.
        boolean requested = mgr.requestPinAppWidget(provider, null, null);
        JSObject result = new JSObject();
        result.put("requested", requested);
        call.resolve(result);
    }

}
