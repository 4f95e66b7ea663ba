/*
 * Price widget with a one-month spark-line under the price. Each render draws the cached series at
 * once, then queues a job on the repository's background thread. The job re-downloads the series
 * when stale, then rebuilds and pushes full views to every chart-widget instance. Chart colours
 * come from resources, with the gradient fading the copper line colour to transparent.
 */
package com.dormefen.app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.dormefen.app.R;

import androidx.core.content.ContextCompat;

public class ChartPriceWidget extends BasePriceWidget {

    @Override
    public int layoutId() {
        return R.layout.widget_price_chart;
    }

    @Override
    public void bind(Context ctx, RemoteViews v, PriceSnapshot p) {
        bindPrice(ctx, v, p, 21f, 12f, 10f);
    }

    @Override
    public void bindChart(Context ctx, RemoteViews v) {
        Bitmap chart = renderChart(ctx, PriceRepository.cachedSeries(ctx, "1m"));
        // With no usable cached series, the layout's own chart image stays.
        if (chart != null) v.setImageViewBitmap(R.id.widget_chart, chart);
        // Refresh the 1M series in the background, then redraw every chart widget.
        final Context app = ctx.getApplicationContext();
        // Each render queues one of these jobs; the series download is skipped while the cache is
        // under ten minutes old.
        PriceRepository.runAsync(new Runnable() {
            @Override public void run() {
                long[] series = PriceRepository.ensureSeriesBlocking(app, "1m");
                final Bitmap ch = ChartPriceWidget.renderChart(app, series);
                // With no usable series, the views already shown are left as they are.
                if (ch == null) return;
                final AppWidgetManager mgr = AppWidgetManager.getInstance(app);
                for (int id : mgr.getAppWidgetIds(new ComponentName(app, ChartPriceWidget.class))) {
                    // updateAppWidget replaces the whole view tree, so the price, spinner state
                    // and click wiring are bound again along with the chart.
                    RemoteViews v = new RemoteViews(app.getPackageName(), R.layout.widget_price_chart);
                    bind(app, v, PriceRepository.cachedPrice(app));
                    v.setImageViewBitmap(R.id.widget_chart, ch);
                    setRefreshSpinning(v, false);
                    WidgetIntents.wire(app, v, ChartPriceWidget.class);
                    try {
                        mgr.updateAppWidget(id, v);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /** Spark-line with the default corner (7.5% of width) and bottom (20% of height) insets. */
    public static Bitmap renderChart(Context ctx, long[] series) {
        // With the 900 px bitmap these insets give corner curves 67.5 px wide and a baseline 72 px
        // above the bottom.
        return renderChart(ctx, series, 0.075f, 0.20f);
    }

    public static Bitmap renderChart(Context ctx, long[] series, float widthInset, float baselineInset) {
        // Returns null when there are fewer than two points, so callers keep whatever chart is
        // already shown.
        if (series == null || series.length < 2) return null;
        int copper = ContextCompat.getColor(ctx, R.color.w_copper);
        return ChartRenderer.render(series, 900, 360,
                copper,
                withAlpha(copper, 0x40),
                withAlpha(copper, 0x00),
                ContextCompat.getColor(ctx, R.color.w_border),
                widthInset,
                baselineInset);
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the top byte of the colour. 0x40 is about 25% opacity, and 0x00 is fully
        // transparent, so the fill fades out at the bottom.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

}
