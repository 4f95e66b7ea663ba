package com.capacitorjs.plugins.splashscreen;

/** Plain stand-in (see SplashScreen): told when a splash step is done. */
public interface SplashListener {
    void completed();
}
