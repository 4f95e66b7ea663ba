package com.capacitorjs.plugins.splashscreen;

import callbacks.ScreenCondition;

/**
 * {@link ScreenCondition} for {@link SplashScreen}; the answer comes from
 * {@code SplashScreen.j}.
 */
public final class SplashKeepCondition
        implements
        ScreenCondition {

    /**
     * Owning splash screen plugin instance.
     */
    public final SplashScreen splashScreen;

    /**
     * @param splashScreen splash screen plugin instance
     */
    public SplashKeepCondition(final SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    /**
     * Defers to SplashScreen.j on every check; the answer is not cached.
     */
    @Override
    public final boolean shouldKeep() {
        return SplashScreen.j(splashScreen);
    }
}
