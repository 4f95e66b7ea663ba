package com.capacitorjs.plugins.splashscreen;

import callbacks.ScreenCondition;

/**
 * {@link ScreenCondition} for {@link SplashScreen}; the answer comes from
 * {@code SplashScreen.j}.
 */
public final class d_2
        implements
        ScreenCondition {

    /**
     * Owning splash screen plugin instance.
     */
    public final SplashScreen a;

    /**
     * @param splashScreen splash screen plugin instance
     */
    public d_2(final SplashScreen splashScreen) {
        this.a = splashScreen;
    }

    /**
     * Defers to SplashScreen.j on every check; the answer is not cached.
     */
    @Override
    public final boolean shouldKeep() {
        return SplashScreen.j(a);
    }
}
