package com.capacitorjs.plugins.splashscreen;

import androidx.appcompat.app.AppCompatActivity;

/** Runs one of several splash screen callbacks, chosen by {@code kind}. */
public final class SplashStep implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SplashScreen.h((SplashScreen) target, (AppCompatActivity) argument);
                return;
            }

            case 1: {
                SplashScreen.b((SplashScreen) target, (AppCompatActivity) argument);
                return;
            }

            case 2: {
                SplashScreen.i((SplashScreen) target, (AppCompatActivity) argument);
                return;
            }

            // Any kind other than 0 to 2 expects a SplashScreen$2 target and a
            // SplashScreenSettings argument.
            default: {
                SplashScreen$2.a((SplashScreen$2) target, (SplashScreenSettings) argument);
                return;
            }
        }
    }

    /**
     * Targets and arguments are untyped. Kinds 0 to 2 need a SplashScreen and an AppCompatActivity,
     * and a mismatch only shows in run() as a ClassCastException.
     */
    public SplashStep(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
