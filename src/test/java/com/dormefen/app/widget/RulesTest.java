/*
 * Checks the rules the price widgets rely on, with no widget on screen. PriceSnapshot is built
 * from server JSON and round-tripped through its storage form. PriceRepository decides whether a
 * cached chart series is reused or fetched again from a local AppServer. WidgetFormat turns rial
 * amounts, ages and changes into labels with Persian digits.
 */
package com.dormefen.app.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dormefen.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** The rules that the widgets rest on: snapshot parsing and storage, series staleness, formatting. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void snapshotParsingFallsBackAndStorageRoundTrips() throws Exception {
        // With only price_irr, buy and sell both fall back to it, trading counts as open and the
        // age starts at zero; the second argument is the fetch time in milliseconds.
        PriceSnapshot bare = PriceSnapshot.fromJson("{\"price_irr\":1000}", 5_000L);
        assertEquals(1000, bare.buyIrr);
        assertEquals(1000, bare.sellIrr);
        assertTrue(bare.tradingOpen);
        assertEquals(0, bare.ageSeconds);

        PriceSnapshot full = PriceSnapshot.fromJson("{\"price_irr\":1000,\"buy_price_irr\":1100,"
                + "\"sell_price_irr\":900,\"freshness\":\"stale\",\"age_seconds\":30,\"trading_open\":false}", 10_000L);
        // Buy, sell, freshness and the closed market all survive toStorageJson followed by
        // fromStorageJson.
        PriceSnapshot restored = PriceSnapshot.fromStorageJson(full.toStorageJson());
        assertEquals(1100, restored.buyIrr);
        assertEquals(900, restored.sellIrr);
        assertEquals("stale", restored.freshness);
        assertFalse(restored.tradingOpen);
        // The age grows from the saved time: 30 s at the fetch, 90 s later 120 s; a clock set back adds nothing.
        assertEquals(120, restored.ageSecondsAt(100_000L));
        assertEquals(30, restored.ageSecondsAt(0L));

        // Stored JSON without price_irr, or an empty string, restores to null rather than to a
        // snapshot.
        assertNull(PriceSnapshot.fromStorageJson("{\"buy_price_irr\":1}"));
        assertNull(PriceSnapshot.fromStorageJson(""));
    }

    @Test
    public void aSeriesIsDownloadedOnlyWhenMissingOrStaleAndOnlyWhenValid() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppServer server = AppHost.server("series.1d=[{\"price_irr\":10},{\"price_irr\":20}]\n"
                + "series.1m=[{\"price_irr\":5}]\n");
        try {
            // With no cache yet, the two-point 1d series is downloaded and parsed to its price_irr
            // values.
            assertArrayEquals(new long[] {10, 20}, PriceRepository.ensureSeriesBlocking(ctx, "1d"));
            long now = System.currentTimeMillis();
            // A 1d series cached nine minutes ago is still fresh, so its 1, 2 is returned without
            // a fetch.
            PriceRepository.prefs(ctx).edit()
                    .putString("chart_series_1d", "[{\"price_irr\":1},{\"price_irr\":2}]")
                    .putLong("chart_series_at_1d", now - 9 * 60_000L).commit();
            assertArrayEquals(new long[] {1, 2}, PriceRepository.ensureSeriesBlocking(ctx, "1d"));
            // Back-dating the cache to eleven minutes makes it stale, so the server's 10, 20 comes
            // back.
            PriceRepository.prefs(ctx).edit().putLong("chart_series_at_1d", now - 11 * 60_000L).commit();
            assertArrayEquals(new long[] {10, 20}, PriceRepository.ensureSeriesBlocking(ctx, "1d"));

            // A one-point download neither replaces the cache nor its time, so the next call retries.
            PriceRepository.prefs(ctx).edit()
                    .putString("chart_series_1m", "[{\"price_irr\":3},{\"price_irr\":4}]")
                    .putLong("chart_series_at_1m", 1L).commit();
            // A cache time of 1 ms after the epoch is long stale, yet the server's one-point
            // answer is rejected and the cached 3, 4 is returned.
            assertArrayEquals(new long[] {3, 4}, PriceRepository.ensureSeriesBlocking(ctx, "1m"));
            assertEquals(1L, PriceRepository.prefs(ctx).getLong("chart_series_at_1m", 0));
            // With no cache and a 404 from the server, the result is null.
            assertNull(PriceRepository.ensureSeriesBlocking(ctx, "1y"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void formatsTomansAgesAndChanges() {
        // Rials are divided by ten into tomans, rounded, grouped in thousands and written in
        // Persian digits: 12345 is 1234.5, shown as 1,235, and 1000 becomes 100.
        assertEquals("۱٬۲۳۵", WidgetFormat.tomanGrouped(12345));
        assertEquals("۷٬۲۳۴٬۵۶۷", WidgetFormat.tomanGrouped(72345670));
        assertEquals("۱۰۰", WidgetFormat.tomanGrouped(1000));
        assertEquals("-۱٬۰۰۰", WidgetFormat.tomanGrouped(-10000));
        // faDigits turns null into an empty string and changes only the digits, leaving letters
        // and dots as they are.
        assertEquals("", WidgetFormat.faDigits(null));
        assertEquals("v۲.۰", WidgetFormat.faDigits("v2.0"));

        // Negative ages clamp to zero seconds; below 60 the unit is seconds and below 3600 it is
        // whole minutes (3599 gives 59); a full day still reads as 24 hours.
        assertEquals("۰ ثانیه پیش", WidgetFormat.agoLabel(-5));
        assertEquals("۵۹ ثانیه پیش", WidgetFormat.agoLabel(59));
        assertEquals("۱ دقیقه پیش", WidgetFormat.agoLabel(60));
        assertEquals("۵۹ دقیقه پیش", WidgetFormat.agoLabel(3599));
        assertEquals("۲۴ ساعت پیش", WidgetFormat.agoLabel(86400));

        // The change is (new − old) / old × 100; an old value of zero gives 0 instead of a
        // division by zero.
        assertEquals(25.0, WidgetFormat.percentChange(200, 250), 1e-9);
        assertEquals(-50.0, WidgetFormat.percentChange(200, 100), 1e-9);
        assertEquals(0.0, WidgetFormat.percentChange(0, 100), 1e-9);
    }
}
