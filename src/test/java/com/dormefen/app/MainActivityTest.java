/*
 * Starts MainActivity in the Robolectric sandbox against a local server on port 8787. The tests
 * check what startup puts in place, when the start chime plays, that a pending crash report is
 * sent once, and how the recents screenshot is hidden. setUp fakes media so that the shadow of
 * each created player is collected in players, and tearDown stops each test's server.
 */
package com.dormefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The create listener in setUp fills this in creation order, so players.get(0) is the first
     * player that a start made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Empty data is enough, because these tests read nothing from the server but the crash
        // reports it receives.
        server = AppHost.server("");
        // Every media source reports a 600 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 8787 for the next test's server.
        server.stop();
    }

    @Test
    public void startInstallsTheShellAroundTheBridge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File updates = new File(app.getFilesDir(), "updates");
        // mkdirs answers false if the directory already exists, hence the isDirectory fallback;
        // the nested part makes updates non-empty, and startup must later remove the whole
        // directory.
        assertTrue(new File(updates, "part").mkdirs() || updates.isDirectory());
        MainActivity activity = AppHost.start().get();

        // The class name is matched by prefix, so a nested or anonymous class of CrashReporter
        // also passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(CrashReporter.class.getName()));
        for (String name : StartApp.PLUGINS) assertNotNull(name, activity.getBridge().getPlugin(name));
        assertEquals("http://localhost:8787", activity.getBridge().getAppUrl());
        assertTrue(activity.getBridge().getWebViewClient() instanceof BundledAssetWebViewClient);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getNavigationBarColor());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // The overlay lies over the web view and leaves by itself after 15 s at the latest.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        View overlay = content.getChildAt(1);
        assertTrue(overlay.isClickable());
        // idleFor moves the main looper's clock 15 s forward and runs whatever falls due, so the
        // overlay's timed removal happens without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppHost.await(() -> overlay.getParent() == null);
        assertNull(overlay.getParent());

        // The removal may finish after start returns, so the test polls until it has happened.
        AppHost.await(() -> !updates.exists());
        assertFalse(updates.exists());
    }

    @Test
    public void chimeOnlyWhenEnabledAndTheRingerIsNormal() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        AppHost.start();
        assertTrue(players.isEmpty());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The sound choice is turned off while the ringer is normal, so the second start checks
        // the setting on its own.
        BrandSound.setEnabled(RuntimeEnvironment.getApplication(), false);
        AppHost.start();
        assertTrue(players.isEmpty());
    }

    @Test
    public void pendingCrashReportIsSentOnceToTheAppUrl() throws Exception {
        AppHost.start();
        // The pause gives a pending report time to be sent; none exists yet, so nothing may
        // arrive.
        Thread.sleep(300);
        assertTrue(server.reports().isEmpty());

        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashReporter.install(RuntimeEnvironment.getApplication());
        // The handler is called directly with a thread named worker, so the crash is recorded
        // without ending the test's own thread, and the report's stack starts with that name.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

        // This start finds the pending report and posts it; await polls until the server holds it.
        AppHost.start();
        AppHost.await(() -> !server.reports().isEmpty());
        JSONObject report = new JSONObject(server.reports().get(0));
        assertEquals("java.lang.IllegalStateException: boom", report.getString("message"));
        assertTrue(report.getString("stack").startsWith("thread: worker\n"));
        assertEquals("native", report.getString("kind"));

        // A third start after the report was sent must not post it again, so the count stays at 1.
        AppHost.start();
        Thread.sleep(300);
        assertEquals(1, server.reports().size());
    }

    /** Records the recents-screenshot choice, which Robolectric does not keep. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Null until the override runs.
         */
        Boolean recentsScreenshot;

        @Override
        public void setRecentsScreenshotEnabled(boolean enabled) {
            recentsScreenshot = enabled;
            super.setRecentsScreenshotEnabled(enabled);
        }
    }

    @Test
    public void recentsAreHiddenOn33AndLaterAndByFlagSecureBelow() {
        ActivityController<RecordingActivity> controller = AppHost.start(RecordingActivity.class);
        RecordingActivity activity = controller.get();
        // Boxing false always yields Boolean.FALSE, so assertSame passes only if the activity
        // called the override with false.
        assertSame(Boolean.FALSE, activity.recentsScreenshot);
        controller.pause();
        // At the sandbox's own SDK level, pausing must not set FLAG_SECURE.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        controller.resume();

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked as 32 for the pause and resume below and restored in finally, so a
        // failed assertion cannot leak the value into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            controller.pause();
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            controller.resume();
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
