package com.dormefen.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dependency-free crash/exception reporter for the native shell.
 *
 * <p>Uncaught exceptions are stored in SharedPreferences and posted on the next launch
 * to the {@code POST /api/v1/client/error} endpoint:
 *
 * <pre>{@code
 * { "kind": "native", "platform": "android",
 *   "message": "java.lang.IllegalStateException: boom",
 *   "stack": "thread: main\njava.lang.IllegalStateException: boom\n\tat ...",
 *   "app_version": "...", "user_agent": "<manufacturer> <model> / Android <release> (API <sdk>)",
 *   "occurred_at": "..." }
 * }</pre>
 */
abstract class CrashReporter {

    /**
     * SharedPreferences file name. install and flush must use the same name, or a stored report is
     * never found.
     */
    private static final String PREF = "mb_crash";
    /** SharedPreferences key holding the one pending (un-flushed) crash payload. */
    private static final String KEY_PENDING = "pending_report";
    /**
     * Payload bytes are always UTF-8, whatever the device's default charset is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Build the native error payload for an uncaught exception on {@code thread}. */
    private static JSONObject buildReport(Context ctx, Thread thread, Throwable throwable) throws JSONException {
        // These keys form the request body. Every key is always present, and app_version falls
        // back to "" rather than null.
        JSONObject body = new JSONObject();
        body.put("kind", "native");
        body.put("platform", "android");
        body.put("message", describe(throwable));
        body.put("stack", stackTrace(thread, throwable));
        body.put("app_version", versionName(ctx));
        body.put("user_agent", Build.MANUFACTURER + " " + Build.MODEL
                + " / Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        // Whole seconds in UTC with a literal 'Z' suffix. There is no fractional part.
        body.put("occurred_at", nowRfc3339());
        return body;
    }

    /**
     * POST {@code payload} synchronously to {@code baseUrl}'s kind=native endpoint. Returns
     * normally whether the report was delivered or not; failures are swallowed.
     */
    private static void post(String baseUrl, String payload) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(trimTrailingSlash(baseUrl) + "/api/v1/client/error");
            conn = (HttpURLConnection) url.openConnection();
            // The 8-second connect and read timeouts bound how long the sender thread can stay
            // busy.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", "ExampleClient-CrashReporter");
            OutputStream os = conn.getOutputStream();
            os.write(payload.getBytes(UTF_8));
            os.flush();
            os.close();
            conn.getResponseCode(); // force the request to be sent.
        } catch (Throwable ignored) {
            // best-effort; a failed send is dropped.
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String describe(Throwable throwable) {
        // A null throwable reports "unknown". A null message gives just the class name, e.g.
        // "java.lang.NullPointerException".
        if (throwable == null) return "unknown";
        String msg = throwable.getMessage();
        return throwable.getClass().getName() + (msg == null ? "" : ": " + msg);
    }

    /**
     * Replay a pending (un-flushed) crash payload from a previous process once
     * {@code baseUrl} is known. The stored payload is removed before the send, which
     * runs on a daemon thread; a failed send is swallowed and not retried.
     */
    public static void flush(Context ctx, String baseUrl) {
        final Context app = ctx.getApplicationContext();
        final String pending;
        try {
            pending = prefs(app).getString(KEY_PENDING, null);
        } catch (Throwable ignored) {
            return;
        }
        // If there is no baseUrl, the payload is left stored and can still be sent on a later
        // launch.
        if (pending == null || pending.isEmpty()) return;
        if (baseUrl == null || baseUrl.isEmpty()) return;
        try {
            // Clear first so a crash loop can't re-send the same payload forever.
            prefs(app).edit().remove(KEY_PENDING).apply();
        } catch (Throwable ignored) {
            return;
        }
        // The network send runs off the calling thread. Only the captured payload and baseUrl are
        // used.
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                post(baseUrl, pending);
            }
        }, "mb-crash-report");
        // Daemon, so an in-flight report never keeps the process alive.
        sender.setDaemon(true);
        sender.start();
    }

    /**
     * Install the global uncaught-exception handler. On each crash the report is
     * persisted SYNCHRONOUSLY (commit) to SharedPreferences, then the previous
     * (default) handler runs so the crash dialog / process death proceeds as
     * usual. The prefs are read back + POSTed on the NEXT launch by {@link #flush}.
     */
    public static void install(Context ctx) {
        final Context app = ctx.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @SuppressLint("ApplySharedPref") // synchronous commit: the process is dying, apply() may not flush
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    JSONObject report = buildReport(app, thread, throwable);
                    // commit() (synchronous) — NOT apply() — because the process is
                    // about to die and an async apply() may never hit disk.
                    prefs(app).edit()
                            .putString(KEY_PENDING, report.toString())
                            .commit();
                } catch (Throwable ignored) {
                    // never let the reporter mask the original crash.
                }
                // With no previous handler, the crash ends after the report is stored.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private static String nowRfc3339() {
        // A new formatter per call, because SimpleDateFormat is not safe to share across threads.
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(new Date());
    }

    private static SharedPreferences prefs(Context ctx) {
        // Goes through getApplicationContext, so callers may pass any Context.
        return ctx.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static String stackTrace(Thread thread, Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The first line names the thread, e.g. "thread: main", or "?" when the thread is null.
        pw.println("thread: " + (thread == null ? "?" : thread.getName()));
        if (throwable != null) throwable.printStackTrace(pw);
        pw.flush();
        // Truncation keeps the head, so the exception line survives and the deepest frames are
        // cut.
        String trace = sw.toString();
        // Cap the stack at 4000 characters.
        return trace.length() > 4000 ? trace.substring(0, 4000) : trace;
    }

    private static String trimTrailingSlash(String s) {
        // Removes every trailing slash: "x//" becomes "x", and a string of only slashes becomes
        // empty.
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '/') end--;
        return s.substring(0, end);
    }

    private static String versionName(Context ctx) {
        try {
            // Any failure, or a null versionName, yields "".
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String versionName = info.versionName;
            return versionName != null ? versionName : "";
        } catch (Throwable ignored) {
            return "";
        }
    }
}
