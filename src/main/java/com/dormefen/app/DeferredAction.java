package com.dormefen.app;

import android.view.View;

import java.io.File;

public final class DeferredAction implements Runnable {
    public final int selector;
    public final Object target;

    public DeferredAction(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.selector;
        Object obj = this.target;
        // The target's type must match the selector: 0 needs a View, any other value a File. A
        // mismatch throws ClassCastException here.
        switch (i) {
            case 0:
                BrandSplash.runScheduledOn((View) obj);
                return;
            default:
                MainActivity.sweepFiles((File) obj);
                return;
        }
    }
}
