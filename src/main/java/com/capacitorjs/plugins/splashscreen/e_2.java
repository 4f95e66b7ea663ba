package com.capacitorjs.plugins.splashscreen;

import androidx.appcompat.app.AppCompatActivity;

/** Runs one of two splash listener callbacks, chosen by {@code a}. */
public final class e_2 implements Runnable {
    public final int a;
    public final Object d;
    public final Object e;
    public final boolean b;
    public final SplashListener c;

    @Override
    public final void run() {
        int kind = this.a;
        SplashListener listener = this.c;
        boolean flag = this.b;
        Object payload = this.e;
        Object host = this.d;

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
    public e_2(
            Object host,
            Object payload,
            boolean flag,
            SplashListener listener,
            int kind
    ) {
        this.a = kind;
        this.d = host;
        this.e = payload;
        this.b = flag;
        this.c = listener;
    }
}
