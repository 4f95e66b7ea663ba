package com.capacitorjs.plugins.splashscreen;

/** Plain stand-in (see SplashScreen): the step that shows its splash and tells the listener. */
public class SplashScreen$3 {
    final SplashScreen splash;

    public SplashScreen$3(SplashScreen splash) {
        this.splash = splash;
    }

    public static void a(SplashScreen$3 step, SplashScreenSettings settings, boolean flag, SplashListener listener) {
        step.splash.showing = true;
        listener.completed();
    }
}
