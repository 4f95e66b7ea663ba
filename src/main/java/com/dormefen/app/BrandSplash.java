package com.dormefen.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Native brand overlay shown while the web app boots. The web app dismisses
 * it via the BrandSplash plugin, with a hard timeout ceiling so a broken web
 * boot can never trap the user.
 */
abstract class BrandSplash {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Hard ceiling: a stuck web boot must never trap the user behind the logo. */
    private static final long MAX_SHOW_MS = 15_000L;

    /**
     * Non-null while an overlay is shown. It is the guard against installing twice and against
     * fading the same view twice.
     */
    private static View overlay;

    private static final Runnable CEILING = new BrandSplashAction(1);

    /** Adds the logo overlay to the activity. */
    public static void install(Activity activity) {
        try {
            if (overlay != null) return;
            float dp = activity.getResources().getDisplayMetrics().density;
            // The logo is a 288 dp square; at a density of 3.0 that is 864 px.
            int px = Math.round(288f * dp);

            FrameLayout root = new FrameLayout(activity);
            root.setBackgroundColor(0xFF181613);
            // Clickable, so touches are consumed here and do not reach the web view underneath.
            root.setClickable(true);

            ImageView logo = new ImageView(activity);
            logo.setImageResource(R.drawable.splash_icon);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(px, px);
            lp.gravity = Gravity.CENTER;
            root.addView(logo, lp);

            activity.addContentView(
                    root,
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            overlay = root;
            // The ceiling is armed only after the view is in place; hide() cancels it.
            HANDLER.postDelayed(CEILING, MAX_SHOW_MS);
        } catch (Throwable ignored) {
            // never fail app launch due to splash
            overlay = null;
        }
    }

    /** Fades out and removes the overlay. Safe to call repeatedly / off-thread. */
    public static void hide() {
        HANDLER.post(new BrandSplashAction(0));
    }

    /** The fade that hide() posts to the main thread. */
    static void fadeOut() {
        View ov = overlay;
        // overlay is cleared before the fade starts, so a second hide() during the 260
        // ms animation returns early.
        if (ov == null) return;
        overlay = null;
        HANDLER.removeCallbacks(CEILING);
        ov.animate()
                .alpha(0f)
                .setDuration(260)
                .withEndAction(new DeferredAction(0, ov))
                .start();
    }

    static void removeFromParent(View view) {
        // The view may already be detached by the end of the fade; in that case there is nothing
        // to remove.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
    }
}
