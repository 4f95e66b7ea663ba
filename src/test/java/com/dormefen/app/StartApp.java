package com.dormefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.app.widget.MediumPriceWidget;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: MainActivity in its host (Robolectric), created, started and resumed, then
 * what came up is printed. Not part of the test run (mvn test -Dtest=StartApp runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static final String[] PLUGINS = {"AppLock", "SystemBars", "Haptics", "HomeWidget", "BrandSplash",
            "ExternalLink", "InstallSource"};

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.start().get();
        System.out.println("app URL: " + activity.getBridge().getAppUrl());
        StringBuilder plugins = new StringBuilder();
        for (String name : PLUGINS) {
            if (activity.getBridge().getPlugin(name) != null) plugins.append(' ').append(name);
        }
        System.out.println("plugins:" + plugins);
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("brand splash overlay shows: " + (content.getChildCount() > 1));
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);

        // What the app's server gave: a crash report pending from an earlier run is sent and
        // cleared; a medium widget fetches the price and the day series.
        System.out.println("pending crash report after the flush: "
                + activity.getSharedPreferences("mb_crash", 0).getString("pending_report", "none"));
        shadowOf(AppWidgetManager.getInstance(activity)).createWidget(MediumPriceWidget.class, R.layout.widget_price_medium);
        SharedPreferences widget = activity.getSharedPreferences("mb_widget", 0);
        AppHost.await(() -> widget.contains("chart_series_1d"));
        System.out.println("widget price: " + widget.getString("price_json", "none"));
        System.out.println("widget day series: " + widget.getString("chart_series_1d", "none"));
    }
}
