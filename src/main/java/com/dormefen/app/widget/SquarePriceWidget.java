/*
 * Square price widget that binds the price text and a one-month chart. The chart is first drawn
 * synchronously from cached data. A background task then fetches the series and re-pushes full
 * views to every placed instance.
 */
package com.dormefen.app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.dormefen.app.R;

/** Price plus a small chart. */
public class SquarePriceWidget extends BasePriceWidget {

    @Override public int layoutId() { return R.layout.widget_price_square; }

    @Override public void bind(Context c, RemoteViews v, PriceSnapshot s) {
        bindPrice(c, v, s, 22f, 12f, 9f);
    }

    @Override public void bindChart(Context context, RemoteViews v) {
        // Fast path: draw immediately from cache, then top up in the background.
        Bitmap cached = ChartPriceWidget.renderChart(
                context, PriceRepository.cachedSeries(context, "1m"), 0.15f, 0.46f);
        // With no cached series the chart image is left as the layout provides it until the
        // background task finishes.
        if (cached != null) v.setImageViewBitmap(R.id.widget_chart, cached);

        // The application context is used because the runnable can outlive the context passed to
        // this call.
        final Context app = context.getApplicationContext();
        PriceRepository.runAsync(new Runnable() {
            @Override public void run() {
                // This blocking fetch is safe only because runAsync runs it off the calling
                // thread.
                long[] series = PriceRepository.ensureSeriesBlocking(app, "1m");
                Bitmap chart = ChartPriceWidget.renderChart(app, series, 0.15f, 0.46f);
                // If no chart can be rendered, the widgets keep whatever the fast path showed.
                if (chart == null) return;
                AppWidgetManager mgr = AppWidgetManager.getInstance(app);
                int[] ids = mgr.getAppWidgetIds(
                        new ComponentName(app, SquarePriceWidget.class));
                for (int id : ids) {
                    // Each widget id gets a freshly built RemoteViews with price, chart, stopped
                    // spinner and click intents, so the update replaces the whole view.
                    RemoteViews views =
                            new RemoteViews(app.getPackageName(),
                                    R.layout.widget_price_square);
                    bind(app, views, PriceRepository.cachedPrice(app));
                    views.setImageViewBitmap(R.id.widget_chart, chart);
                    setRefreshSpinning(views, false);
                    WidgetIntents.wire(app, views, SquarePriceWidget.class);
                    // Failures are swallowed per id, so one failing update does not stop the
                    // remaining widgets.
                    try { mgr.updateAppWidget(id, views); } catch (Exception ignored) { }
                }
            }
        });
    }
}
