/*
 * Drives the gold-price home-screen widgets. Each subclass supplies a layout and binding, and this
 * class builds a fresh RemoteViews on every render and pushes it. A refresh first paints the
 * cached snapshot at once, then fetches on the repository's single background thread. The callback
 * refreshes the day series and re-renders with the spinner stopped, holding the spinner for at
 * least 900 ms. Refresh broadcasts spin every instance of the concrete provider class. Size
 * changes only re-render from the cache.
 */
package com.dormefen.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.dormefen.app.R;
import com.dormefen.app.widget.TextRender.Seg;

import androidx.core.content.ContextCompat;

public abstract class BasePriceWidget extends AppWidgetProvider {

    /**
     * Layout resource inflated for every render of this provider.
     */
    public abstract int layoutId();

    /**
     * Called on every render; the snapshot is null when nothing has ever been cached, so
     * implementations must draw a placeholder.
     */
    public abstract void bind(Context ctx, RemoteViews v, PriceSnapshot p);

    /**
     * Runs right after bind on the same RemoteViews, so a chart drawn here is never overwritten by
     * bind.
     */
    public void bindChart(Context ctx, RemoteViews v) { /* default: no chart */ }

    private void renderAndRefresh(final Context ctx, final AppWidgetManager mgr, final int id,
                                  final boolean spinning) {
        // The cached snapshot may be stale or null; it gives an immediate frame while the network
        // call runs.
        render(ctx, mgr, id, PriceRepository.cachedPrice(ctx), spinning); // instant from cache
        final Context app = ctx.getApplicationContext();
        final long t0 = SystemClock.uptimeMillis();
        PriceRepository.fetchPrice(app, new PriceRepository.Callback() {
            @Override public void onResult(final PriceSnapshot fetched) {
                // Keep the day series fresh for the change indicator (refreshed at most every 10 min).
                PriceRepository.ensureSeriesBlocking(app, "1d");
                // Example: if the fetch took 300 ms with the spinner on, the delay is 600 ms; if
                // it took 1200 ms, the delay is 0 and the render happens immediately on the
                // background thread.
                final long waited = SystemClock.uptimeMillis() - t0;
                final long delay = spinning ? Math.max(0, 900 - waited) : 0; // spinner shows for at least 900 ms
                if (delay == 0) {
                    renderWidget(BasePriceWidget.this, app, mgr, id, fetched);
                } else {
                    // The delayed render is posted to the main looper so it outlives the
                    // background task.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override public void run() {
                            renderWidget(BasePriceWidget.this, app, mgr, id, fetched);
                        }
                    }, delay);
                }
            }
        });
    }

    /**
     * Exactly one of the refresh icon and the progress view is visible for either value.
     */
    public static void setRefreshSpinning(RemoteViews v, boolean spinning) {
        v.setViewVisibility(R.id.widget_refresh_icon, spinning ? View.GONE : View.VISIBLE);
        v.setViewVisibility(R.id.widget_refresh_progress, spinning ? View.VISIBLE : View.GONE);
    }

    /** Renders the given snapshot with the refresh spinner stopped. */
    public static void renderWidget(BasePriceWidget w, Context ctx, AppWidgetManager mgr, int id,
                                    PriceSnapshot snap) {
        w.render(ctx, mgr, id, snap, false);
    }

    /** Percent change versus the first point of the cached day series. Up → w_up, else w_down. */
    private static void bindChange(Context ctx, RemoteViews v, PriceSnapshot snap) {
        // The first point of the day series is the base, so the change needs at least two points
        // and a positive base.
        long[] daySeries = PriceRepository.cachedSeries(ctx, "1d");
        if (snap == null || daySeries == null || daySeries.length < 2 || daySeries[0] <= 0) {
            v.setImageViewBitmap(R.id.widget_change_img, null);
            v.setViewVisibility(R.id.widget_change_icon, View.GONE);
            return;
        }
        double pct = WidgetFormat.percentChange(daySeries[0], snap.priceIrr);
        boolean up = pct >= 0;
        int color = ContextCompat.getColor(ctx, up ? R.color.w_up : R.color.w_down);

        // The US locale guarantees '.' as the decimal mark before it is swapped; the absolute
        // value is shown because colour and icon carry the sign.
        Seg change = new Seg(WidgetFormat.faDigits(String.format(java.util.Locale.US, "%.1f", Math.abs(pct)))
                .replace('.', '٫') + "٪", 12f, color, true); // Arabic decimal separator + percent sign
        v.setImageViewBitmap(R.id.widget_change_img, TextRender.line(ctx, 0f, change));
        // Zero counts as up. At 5% or more the icon is ic_change_up, from 0 to below 5% it is
        // up-right, and a negative change is down-right.
        int icon = pct >= 5 ? R.drawable.ic_change_up
                : (up ? R.drawable.ic_change_up_right : R.drawable.ic_change_down_right);
        v.setViewVisibility(R.id.widget_change_icon, View.VISIBLE);
        v.setImageViewResource(R.id.widget_change_icon, icon);
        v.setInt(R.id.widget_change_icon, "setColorFilter", color);
        // 128 of a 255 alpha range.
        v.setInt(R.id.widget_change_icon, "setImageAlpha", 128); // dim to 50%
    }

    /** Big price + toman line, age/per-gram (or market closed) subtitle, then the change indicator. */
    public static void bindPrice(Context ctx, RemoteViews v, PriceSnapshot snap,
                                 float priceSp, float tomanSp, float subSp) {
        int ink = ContextCompat.getColor(ctx, R.color.w_copper_ink);
        int muted = ContextCompat.getColor(ctx, R.color.w_muted);

        // With no snapshot, the loading text takes the price slot and the subtitle and change
        // views are cleared, so nothing from a previous layout shows.
        if (snap == null) {
            v.setImageViewBitmap(R.id.widget_price_img,
                    TextRender.line(ctx, 0f, new Seg(ctx.getString(R.string.widget_loading), tomanSp, muted, false)));
            v.setImageViewBitmap(R.id.widget_sub_img, null);
            v.setImageViewBitmap(R.id.widget_change_img, null);
            v.setViewVisibility(R.id.widget_change_icon, View.GONE);
            return;
        }
        v.setImageViewBitmap(R.id.widget_price_img, TextRender.line(ctx, 4f,
                new Seg(WidgetFormat.tomanGrouped(snap.priceIrr), priceSp, ink, true),
                new Seg(ctx.getString(R.string.widget_toman), tomanSp, muted, false)));

        // Adds local elapsed time to the server-reported age, so the label keeps ageing between
        // fetches.
        long ageSec = snap.ageSecondsAt(System.currentTimeMillis());
        if (snap.tradingOpen) {
            v.setImageViewBitmap(R.id.widget_sub_img, TextRender.line(ctx, 5f,
                    new Seg(WidgetFormat.agoLabel(ageSec), subSp, muted, false),
                    Seg.dot(muted), // subtle dot separator
                    new Seg(ctx.getString(R.string.widget_per_gram), subSp, muted, false)));
        } else {
            v.setImageViewBitmap(R.id.widget_sub_img,
                    TextRender.line(ctx, 0f, new Seg(ctx.getString(R.string.widget_market_closed), subSp, muted, false)));
        }
        bindChange(ctx, v, snap);
    }

    /** Bind, hide the subtitle when the resized widget is too short, then push. */
    private void render(Context ctx, AppWidgetManager mgr, int id, PriceSnapshot snap, boolean spinning) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), layoutId());
        bind(ctx, v, snap);
        bindChart(ctx, v);
        try {
            Bundle opts = mgr.getAppWidgetOptions(id);
            int minH = opts != null ? opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0) : 0;
            // The option is in dp, and 0 means the host gave no size, so the subtitle stays. A 50
            // dp widget hides it and a 58 dp one keeps it.
            if (minH > 0 && minH < 58) v.setViewVisibility(R.id.widget_sub_img, View.GONE);
        } catch (Exception ignored) {
        }
        setRefreshSpinning(v, spinning);
        // The concrete class is passed so the wired actions reach this provider.
        WidgetIntents.wire(ctx, v, getClass());
        try {
            // Failures are swallowed so one bad instance doesn't stop the loop in onUpdate or
            // onReceive.
            mgr.updateAppWidget(id, v);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // Periodic updates keep the spinner off.
        for (int id : ids) renderAndRefresh(ctx, mgr, id, false);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle opts) {
        render(ctx, mgr, id, PriceRepository.cachedPrice(ctx), false); // re-fit when size changes
    }

    @Override
    public void onReceive(Context ctx, Intent i) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate
        // and the other callbacks.
        super.onReceive(ctx, i);
        if ("com.dormefen.app.widget.ACTION_REFRESH".equals(i.getAction())) { // forward to each instance of THIS provider
            AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
            // Only instances of the runtime subclass are refreshed; other widget kinds ignore this
            // class's broadcast.
            for (int id : mgr.getAppWidgetIds(new ComponentName(ctx, getClass()))) {
                renderAndRefresh(ctx, mgr, id, true);
            }
        }
    }
}
