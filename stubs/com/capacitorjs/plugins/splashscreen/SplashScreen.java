package com.capacitorjs.plugins.splashscreen;

import android.animation.Animator;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain stand-in for the inner steps of Capacitor's splash-screen plugin that SplashStep,
 * DeferredTask, SplashKeepCondition and SplashListenerStep call; the app does not register that
 * plugin (its own BrandSplash shows). It draws nothing and keeps one state: whether a splash shows
 * on its activity.
 */
public class SplashScreen {
    boolean showing;

    public static void h(SplashScreen splash, AppCompatActivity activity) {
        splash.showing = true;
    }

    public static void i(SplashScreen splash, AppCompatActivity activity) {
        splash.showing = true;
    }

    public static void d(SplashScreen splash, AppCompatActivity activity, SplashScreenSettings settings,
            Animator.AnimatorListener listener) {
        splash.showing = true;
        listener.onAnimationEnd(null);
    }

    public static void e(SplashScreen splash, AppCompatActivity activity, boolean flag, SplashListener listener) {
        splash.showing = true;
        listener.completed();
    }

    public static void b(SplashScreen splash, AppCompatActivity activity) {
        splash.showing = false;
    }

    public static boolean j(SplashScreen splash) {
        return splash.showing;
    }
}
