/*
 * Reports the package name of the app that installed this one, trying the API 30+ install-source
 * lookup first and the older installer query as a fallback, and resolves with installer null when
 * neither yields a name.
 */
package com.dormefen.app;

import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * 安装来源探测：返回安装本 App 的安装器包名。installer 为 null 表示无法识别。
 */
@CapacitorPlugin(name = "InstallSource")
public class InstallSourcePlugin extends Plugin {

    /** 经由市场/安装器拉起的安装包名；null = 无法识别。 */
    private String installerPackage() {
        PackageManager pm = getContext().getPackageManager();
        String pkg = getContext().getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                String installer = pm.getInstallSourceInfo(pkg).getInstallingPackageName();
                // A null installer or any failure here falls through to getInstallerPackageName
                // rather than returning early.
                if (installer != null) return installer;
            } catch (Throwable ignored) {}
        }
        try {
            return pm.getInstallerPackageName(pkg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @PluginMethod
    public void get(PluginCall call) {
        JSObject result = new JSObject();
        result.put("installer", installerPackage());
        call.resolve(result);
    }
}
