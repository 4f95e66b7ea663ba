package com.capacitorjs.plugins.splashscreen;

/** Plain stand-in (see SplashScreen): the step that hides its splash. */
public class SplashScreen$2 {
    final SplashScreen splash;

    public SplashScreen$2(SplashScreen splash) {
        this.splash = splash;
    }

    public static void a(SplashScreen$2 step, SplashScreenSettings settings) {
        step.splash.showing = false;
    }
}
