package com.capacitorjs.plugins.splashscreen;

/** Plain stand-in (see SplashScreen): the splash settings that its steps are handed. */
public class SplashScreenSettings {
}
