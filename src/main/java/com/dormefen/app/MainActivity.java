/*
 * Main bridge activity: before the bridge starts it installs crash capture and registers the
 * native plugins, and afterwards it plays the brand sound and splash on first creation only, makes
 * the system bars transparent, hooks a custom WebViewClient, replays any stored crash report and
 * deletes the old updates folder on a background thread. Window content is kept out of the recents
 * preview by FLAG_SECURE while paused below API 33, and by disabling recents screenshots from API
 * 33.
 */
package com.dormefen.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.getcapacitor.BridgeActivity;

import java.io.File;

public class MainActivity extends BridgeActivity {
    /**
     * Deletes root's direct children, then root itself; File.delete fails on a non-empty
     * directory, so a child directory with contents stays and root then stays too. listFiles
     * returns null when root is missing or not a directory, so that case only tries root.delete().
     */
    public static void sweepFiles(File root) {
        File[] children = root.listFiles();
        if (children != null) {
            for (File c : children) c.delete();
        }
        root.delete();
    }

    private static void sweepLegacyUpdateStaging(Context ctx) {
        final File root = new File(ctx.getFilesDir(), "updates");
        Thread t = new Thread(new DeferredAction(1, root), "legacy-update-sweep");
        t.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 安装崩溃上报器，并在 super.onCreate（即 Bridge 初始化）之前注册原生插件。
        CrashReporter.install(this);
        registerPlugin(AppLockPlugin.class);
        registerPlugin(SystemBarsPlugin.class);
        registerPlugin(HapticsPlugin.class);
        registerPlugin(HomeWidgetPlugin.class);
        registerPlugin(BrandSplashPlugin.class);
        registerPlugin(ExternalLinkPlugin.class);
        registerPlugin(InstallSourcePlugin.class);
        super.onCreate(savedInstanceState);

        // 品牌开屏：仅在首次创建时显示；savedInstanceState 非 null 表示系统重建 → 跳过。
        if (savedInstanceState == null) {
            BrandSound.play(this); // 开屏音效
            BrandSplash.install(this);
        }

        // 系统栏：栏设为透明。图标明暗由 JS 调 SystemBars.setAppearance 按主题设置，不在此硬编码。
        SystemBarsPlugin.apply(getWindow(), false, false);

        // bridge 初始化后：(1) 安装自定义 WebViewClient；(2) 以 app URL 为 baseUrl，
        // 重放上一进程未发送的崩溃报告。
        if (this.bridge != null) {
            this.bridge.setWebViewClient(new BundledAssetWebViewClient(this.bridge, getAssets()));
            // getAppUrl supplies the base for flush's POST, so a stored report is sent only when a
            // bridge exists.
            CrashReporter.flush(this, this.bridge.getAppUrl());
        }

        // 清扫旧版更新暂存目录 files/updates，在后台线程执行，不阻塞主线程。
        sweepLegacyUpdateStaging(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setRecentsScreenshotEnabled(false);
        }
    }

    @Override
    public void onPause() {
        // API 33 以下：切后台时设 FLAG_SECURE，回前台时在 onResume 清除。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 回前台时重新应用透明系统栏。
        SystemBarsPlugin.apply(getWindow(), false, false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

}
