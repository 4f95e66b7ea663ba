package com.capacitorjs.plugins.splashscreen;

import androidx.appcompat.app.AppCompatActivity;

/** Runs one of two splash listener callbacks, chosen by {@code kind}. */
public final class SplashListenerStep implements Runnable {
    public final int kind;
    public final Object host;
    public final Object payload;
    public final boolean flag;
    public final SplashListener listener;

    @Override
    public final void run() {
        // Only 0 is singled out; every other kind value takes the default branch.
        switch (kind) {
            case 0: {
                SplashScreen$3.a(
                        (SplashScreen$3) host,
                        (SplashScreenSettings) payload,
                        flag,
                        listener
                );
                return;
            }

            default: {
                SplashScreen.e(
                        (SplashScreen) host,
                        (AppCompatActivity) payload,
                        flag,
                        listener
                );
                return;
            }
        }
    }

    /**
     * Host and payload are untyped. Kind 0 needs a SplashScreen$3 with SplashScreenSettings, and
     * any other kind needs a SplashScreen with an AppCompatActivity. The flag and listener pass
     * through unchanged.
     */
    public SplashListenerStep(
            Object host,
            Object payload,
            boolean flag,
            SplashListener listener,
            int kind
    ) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.flag = flag;
        this.listener = listener;
    }
}
