package com.capacitorjs.plugins.splashscreen;

/**
 * Resource IDs used by the SplashScreen plugin.
 */
public final class R {
    private R() { }

    /**
     * Style IDs used by the SplashScreen plugin.
     */
    public static final class style {
        public static int capacitor_default_style = 2131820909;

        public static int capacitor_full_screen_style = 2131820910;

        public static int capacitor_immersive_style = 2131820911;

        private style() { }

    }
}
