/*
 * Drives the four price widgets under Robolectric. Each test creates a widget through the shadow
 * AppWidgetManager and serves DATA from a local AppServer. It then waits on the widgets' IO thread
 * with drainIo and compares the shown images with bitmaps built here by the same TextRender and
 * ChartPriceWidget calls. Text is drawn into images, so every check compares pixels with sameAs
 * rather than reading strings.
 */
package com.dormefen.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.dormefen.app.AppHost;
import com.dormefen.app.R;
import com.dormefen.app.widget.TextRender.Seg;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import server.AppServer;

/** The four widgets, run as Android runs them, with Robolectric's AppWidgetManager as the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * This is the single quote used by every test, in rials. The closed-market test rewrites its
     * trading_open field.
     */
    static final String PRICE = "{\"price_irr\":72345670,\"buy_price_irr\":72500000,"
            + "\"sell_price_irr\":71900000,\"age_seconds\":30,\"trading_open\":true}";
    /**
     * Served as key=value lines: the quote, a two-point day series and a three-point month series.
     * Both series end at 72,345,670, so the day change is taken from 70,000,000.
     */
    static final String DATA = "price=" + PRICE + "\n"
            + "series.1d=[{\"price_irr\":70000000},{\"price_irr\":72345670}]\n"
            + "series.1m=[{\"price_irr\":65000000},{\"price_irr\":68000000},{\"price_irr\":72345670}]\n";

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Acts as the home screen: it creates widget instances, keeps their providers and inflates
     * their current RemoteViews.
     */
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(ctx));
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server. aFailedFetchFallsBackToTheCache stops it early to force a
        // failed fetch.
        server = AppHost.server(DATA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int color(int id) {
        return ContextCompat.getColor(ctx, id);
    }

    /**
     * The sp sizes differ per widget: 19/12 small, 22/13 medium, 22/12 square and 21/12 chart.
     */
    private Bitmap priceLine(float priceSp, float tomanSp) {
        return TextRender.line(ctx, 4f, new Seg("۷٬۲۳۴٬۵۶۷", priceSp, color(R.color.w_copper_ink), true),
                new Seg("تومان", tomanSp, color(R.color.w_muted), false));
    }

    /**
     * Returns null when no bitmap drawable is set, so shows() answers false instead of throwing.
     */
    private static Bitmap image(View widget, int id) {
        ImageView view = widget.findViewById(id);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static boolean shows(View widget, int id, Bitmap expected) {
        Bitmap shown = image(widget, id);
        return shown != null && shown.sameAs(expected);
    }

    /**
     * The assertion message carries the provider's simple name, so a failure names the widget.
     */
    private View paintedWidget(Class<? extends AppWidgetProvider> type, int layout, Bitmap price) throws Exception {
        int id = launcher.createWidget(type, layout);
        // The repaint after the fetch runs on the IO thread and queues the chart's refresh there;
        // both are whole once that thread is idle.
        drainIo();
        View widget = launcher.getViewFor(id);
        assertTrue(type.getSimpleName(), shows(widget, R.id.widget_price_img, price));
        return widget;
    }

    @Test
    public void eachWidgetPaintsTheFetchedPriceAndItsChange() throws Exception {
        View small = paintedWidget(SmallPriceWidget.class, R.layout.widget_price_small, priceLine(19f, 12f));
        // 70,000,000 to 72,345,670 rials is a rise of 3.35 %: the up-right arrow, in w_up.
        Bitmap change = TextRender.line(ctx, 0f, new Seg("۳٫۴٪", 12f, color(R.color.w_up), true));
        assertTrue(shows(small, R.id.widget_change_img, change));
        assertEquals(View.VISIBLE, small.findViewById(R.id.widget_change_icon).getVisibility());
        assertTrue(image(small, R.id.widget_change_icon).sameAs(
                ((BitmapDrawable) ctx.getDrawable(R.drawable.ic_change_up_right)).getBitmap()));
        assertNotNull(image(small, R.id.widget_sub_img));

        View medium = paintedWidget(MediumPriceWidget.class, R.layout.widget_price_medium, priceLine(22f, 13f));
        // Buy and sell are each two lines stacked 4f apart: a label in w_up or w_down over a price
        // line in w_ink.
        Bitmap buy = TextRender.stack(ctx, 4f,
                TextRender.line(ctx, 0f, new Seg("خرید", 10f, color(R.color.w_up), true)),
                TextRender.line(ctx, 0f, new Seg("۷٬۲۵۰٬۰۰۰", 13f, color(R.color.w_ink), true)));
        Bitmap sell = TextRender.stack(ctx, 4f,
                TextRender.line(ctx, 0f, new Seg("فروش", 10f, color(R.color.w_down), true)),
                TextRender.line(ctx, 0f, new Seg("۷٬۱۹۰٬۰۰۰", 13f, color(R.color.w_ink), true)));
        assertTrue(shows(medium, R.id.widget_buy_img, buy));
        assertTrue(shows(medium, R.id.widget_sell_img, sell));

        // The month chart arrives after the series download.
        long[] month = {65000000, 68000000, 72345670};
        // The square widget draws the month series with the extra fractions 0.15f and 0.46f. The
        // chart widget uses renderChart's two-argument form.
        View square = paintedWidget(SquarePriceWidget.class, R.layout.widget_price_square, priceLine(22f, 12f));
        Bitmap squareChart = ChartPriceWidget.renderChart(ctx, month, 0.15f, 0.46f);
        assertTrue(shows(square, R.id.widget_chart, squareChart));
        View chart = paintedWidget(ChartPriceWidget.class, R.layout.widget_price_chart, priceLine(21f, 12f));
        Bitmap chartChart = ChartPriceWidget.renderChart(ctx, month);
        assertTrue(shows(chart, R.id.widget_chart, chartChart));
    }

    @Test
    public void refreshShowsTheSpinnerThroughTheFetch() throws Exception {
        int id = launcher.createWidget(SmallPriceWidget.class, R.layout.widget_price_small);
        drainIo();
        // The refresh goes straight to the provider's onReceive. The spinner must already show,
        // and the refresh icon be gone, before any IO runs.
        Intent refresh = new Intent(ctx, SmallPriceWidget.class).setAction("com.dormefen.app.widget.ACTION_REFRESH");
        launcher.getAppWidgetProviderFor(id).onReceive(ctx, refresh);
        View widget = launcher.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_refresh_progress).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_refresh_icon).getVisibility());
        // The repaint is held until the spinner has shown for 900 ms.
        drainIo();
        // After 899 ms of main-looper time the spinner is still up. One more millisecond reaches
        // 900, and the repaint brings back the refresh icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899));
        assertEquals(View.VISIBLE, launcher.getViewFor(id).findViewById(R.id.widget_refresh_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, launcher.getViewFor(id).findViewById(R.id.widget_refresh_progress).getVisibility());
        assertEquals(View.VISIBLE, launcher.getViewFor(id).findViewById(R.id.widget_refresh_icon).getVisibility());
    }

    @Test
    public void aWidgetShorterThan58dpHidesTheSubtitle() throws Exception {
        int id = launcher.createWidget(SmallPriceWidget.class, R.layout.widget_price_small);
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        // At 58 dp the subtitle stays and at 50 dp it hides. The options are stored in the manager
        // and then handed to the provider directly.
        for (int height : new int[] {58, 50}) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
            manager.updateAppWidgetOptions(id, options);
            launcher.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(ctx, manager, id, options);
            assertEquals(height < 58 ? View.GONE : View.VISIBLE,
                    launcher.getViewFor(id).findViewById(R.id.widget_sub_img).getVisibility());
        }
    }

    @Test
    public void aFailedFetchFallsBackToTheCache() throws Exception {
        // With the server down and nothing cached, the first widget can only paint the muted
        // loading line.
        server.stop();
        Bitmap loading = TextRender.line(ctx, 0f, new Seg("در حال بارگذاری…", 12f, color(R.color.w_muted), false));
        int first = launcher.createWidget(SmallPriceWidget.class, R.layout.widget_price_small);
        drainIo();
        assertTrue(shows(launcher.getViewFor(first), R.id.widget_price_img, loading));

        // A cached snapshot of a closed market: the closed notice stands where the age would.
        String closed = PRICE.replace("\"trading_open\":true", "\"trading_open\":false");
        // commit writes synchronously, so the closed snapshot under price_json is in place before
        // the next widget's fetch fails and falls back to it.
        PriceRepository.prefs(ctx).edit()
                .putString("price_json", PriceSnapshot.fromJson(closed, System.currentTimeMillis()).toStorageJson()).commit();
        int id = launcher.createWidget(SmallPriceWidget.class, R.layout.widget_price_small);
        drainIo();
        // The cached price must draw exactly as a fetched one, with the closed notice in the
        // subtitle.
        assertTrue(shows(launcher.getViewFor(id), R.id.widget_price_img, priceLine(19f, 12f)));
        assertTrue(shows(launcher.getViewFor(id), R.id.widget_sub_img,
                TextRender.line(ctx, 0f, new Seg("بازار بسته است", 10f, color(R.color.w_muted), false))));
    }

    @Test
    public void theChangeArrowFollowsTheFirstPointOfTheDaySeries() throws Exception {
        PriceSnapshot snapshot = PriceSnapshot.fromJson(PRICE, System.currentTimeMillis());
        // Each day series ends at 1, yet the arrow follows the first point measured against
        // 72,345,670. 65,000,000 is a rise of about 11.3 % and gives ic_change_up, beside
        // ic_change_up_right for the 3.35 % rise. 80,000,000 is a fall of about 9.6 % and gives
        // ic_change_down_right. A first point of 0 hides the icon.
        String[] days = {"[{\"price_irr\":65000000},{\"price_irr\":1}]", "[{\"price_irr\":80000000},{\"price_irr\":1}]",
                "[{\"price_irr\":0},{\"price_irr\":1}]"};
        int[] arrows = {R.drawable.ic_change_up, R.drawable.ic_change_down_right, 0};
        for (int i = 0; i < days.length; i++) {
            PriceRepository.prefs(ctx).edit().putString("chart_series_1d", days[i]).commit();
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_price_small);
            // bindPrice runs directly on new RemoteViews at the small widget's sizes, with no
            // fetch or launcher. It picks up the day series just written to prefs.
            BasePriceWidget.bindPrice(ctx, views, snapshot, 19f, 12f, 10f);
            View widget = views.apply(ctx, null);
            Bitmap arrow = image(widget, R.id.widget_change_icon);
            if (arrows[i] == 0) {
                assertEquals(View.GONE, widget.findViewById(R.id.widget_change_icon).getVisibility());
            } else {
                assertTrue(arrow.sameAs(((BitmapDrawable) ctx.getDrawable(arrows[i])).getBitmap()));
            }
        }
    }

    /** Waits until the widgets' IO thread has run what is queued on it, and what that queued in turn. */
    static void drainIo() throws InterruptedException {
        // The first latch runs after everything already queued, and any work those tasks queue
        // lands behind it, so a second pass waits for that too. Each wait fails the test after 20
        // seconds.
        for (int pass = 0; pass < 2; pass++) {
            CountDownLatch done = new CountDownLatch(1);
            PriceRepository.runAsync(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
    }
}
