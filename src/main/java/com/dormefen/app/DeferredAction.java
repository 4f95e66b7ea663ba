/*
 * Runnable that dispatches on selector: 0 passes target as a View to BrandSplash.removeFromParent,
 * and any other value passes it as a File to MainActivity.sweepFiles, so a target of the wrong
 * type throws ClassCastException in run.
 */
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
        switch (selector) {
            case 0:
                BrandSplash.removeFromParent((View) target);
                return;
            default:
                MainActivity.sweepFiles((File) target);
                return;
        }
    }
}
