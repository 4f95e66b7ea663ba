package com.dormefen.app.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormefen.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads the live price (/api/v1/widget/price) asynchronously, with a SharedPreferences cache. */
abstract class PriceRepository {

    /**
     * Called on the IO thread, not the main thread. The snapshot is null when the fetch fails and
     * nothing is cached.
     */
    public interface Callback {
        void onResult(PriceSnapshot snapshot);
    }

    // Single background thread shared by fetchPrice and runAsync.
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    /** Cached (possibly stale) price for synchronous first paint; null if never loaded. */
    public static PriceSnapshot cachedPrice(Context ctx) {
        // Runs on the caller's thread, which is the main thread for the providers.
        SharedPreferences sp = prefs(ctx);
        String json = sp.getString("price_json", null);
        return json != null ? PriceSnapshot.fromStorageJson(json) : null;
    }

    /** Cached price series for the given range (null if never loaded or malformed). */
    public static long[] cachedSeries(Context ctx, String range) {
        String json = prefs(ctx).getString(seriesKey(range), null);
        return json != null ? parseSeries(json) : null;
    }

    // A cached series is re-downloaded when older than 10 minutes.
    private static final long SERIES_TTL_MS = 10 * 60_000L;

    private static String seriesKey(String range) {
        return "chart_series_" + range;
    }

    private static String seriesAtKey(String range) {
        return "chart_series_at_" + range;
    }

    /** Reads the stream up to 4 MiB; stops reading once that limit is exceeded. */
    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        int total = 0;
        while ((n = in.read(buf)) != -1) {
            // The total is checked before writing, so the chunk that crosses 4 MiB is dropped and
            // the output never exceeds the limit.
            total += n;
            if (total > 4 * 1024 * 1024) break;
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Fetch + cache + callback on the IO thread. Falls back to the cache when the fetch fails. */
    public static void fetchPrice(final Context ctx, final Callback cb) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                // Tasks run one at a time, so a slow fetch delays any queued series refresh.
                PriceSnapshot fresh = fetchPriceBlocking(ctx);
                if (fresh != null) {
                    // apply writes to disk asynchronously, but the in-memory preferences already
                    // hold the value, so cachedPrice sees it at once.
                    prefs(ctx).edit().putString("price_json", fresh.toStorageJson()).apply();
                    cb.onResult(fresh);
                } else {
                    // On failure the callback gets the cached snapshot (possibly stale or null)
                    // instead of an error.
                    cb.onResult(cachedPrice(ctx));
                }
            }
        });
    }

    /**
     * Synchronously downloads the series when the cache is absent or older than
     * {@link #SERIES_TTL_MS}, persists it when valid, then returns the cached series (may be null).
     * Must run on a background thread.
     */
    public static long[] ensureSeriesBlocking(Context ctx, final String range) {
        SharedPreferences sp = prefs(ctx);
        long now = System.currentTimeMillis();
        String key = seriesKey(range), atKey = seriesAtKey(range);
        long cachedAt = sp.getLong(atKey, 0L);
        // A missing timestamp reads as 0, so the series is always stale. Example: cached 601 s ago
        // exceeds the 600 s limit and is downloaded again.
        boolean stale = sp.getString(key, null) == null || (now - cachedAt) > SERIES_TTL_MS;
        if (stale) {
            String json = downloadSeries(ctx, range);
            long[] parsed = json == null ? null : parseSeries(json);
            // An invalid or short download never overwrites the cache, and the old timestamp
            // stays, so the next call retries.
            if (parsed != null && parsed.length >= 2) {
                prefs(ctx).edit().putString(key, json).putLong(atKey, now).apply();
            }
        }
        // Returns the cache even when the download failed.
        return cachedSeries(ctx, range);
    }

    /** Post work to the IO thread (no callback). */
    public static void runAsync(Runnable work) {
        IO.execute(work);
    }

    private static PriceSnapshot fetchPriceBlocking(Context ctx) {
        String base = ctx.getString(R.string.widget_api_base);
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(base + "/api/v1/widget/price").openConnection();
            // Connect and read are each bounded at 8 s.
            http.setConnectTimeout(8000);
            http.setReadTimeout(8000);
            http.setRequestProperty("Accept", "application/json");
            http.setRequestProperty("User-Agent", "SampleAppWidget");
            // Any status other than 200 counts as a failure, and the body is not read.
            if (http.getResponseCode() != 200) return null;
            // Parse errors fall into the catch and return null.
            return PriceSnapshot.fromJson(
                    readAll(http.getInputStream()), System.currentTimeMillis());
        } catch (Exception ignored) {
            return null;
        } finally {
            if (http != null) http.disconnect();
        }
    }

    /** Blocking HTTP GET of the chart series for the given range (run on a background thread). */
    private static String downloadSeries(Context ctx, String range) {
        String base = ctx.getString(R.string.widget_api_base);
        HttpURLConnection http = null;
        try {
            // range goes into the query as given. The callers shown pass "1d" and "1m".
            http = (HttpURLConnection) new URL(base + "/api/v1/price/chart?range=" + range).openConnection();
            http.setConnectTimeout(8000);
            http.setReadTimeout(8000);
            http.setRequestProperty("Accept", "application/json");
            http.setRequestProperty("User-Agent", "SampleAppWidget");
            if (http.getResponseCode() != 200) return null;
            return readAll(http.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (http != null) http.disconnect();
        }
    }

    /** [{"price_irr":N},…] → prices; null if malformed or shorter than two points. */
    private static long[] parseSeries(String json) {
        try {
            org.json.JSONArray arr = new org.json.JSONArray(json);
            long[] out = new long[arr.length()];
            for (int i = 0; i < out.length; i++) {
                // One entry without price_irr makes the whole series null.
                out[i] = arr.getJSONObject(i).getLong("price_irr");
            }
            // A single point is rejected because the chart and the change indicator need two.
            return out.length >= 2 ? out : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static SharedPreferences prefs(Context ctx) {
        // The application context is used so every caller reads the same "mb_widget" file.
        return ctx.getApplicationContext().getSharedPreferences("mb_widget", Context.MODE_PRIVATE);
    }

    private static String readAll(InputStream in) throws IOException {
        byte[] bytes = readAllBytes(in);
        return new String(bytes, "UTF-8");
    }
}
