/*
 * Runnable that picks a BrandSplash step by selector: 0 calls BrandSplash.fadeOut, and any other
 * value, not just 1, calls BrandSplash.hide.
 */
package com.dormefen.app;

public final class BrandSplashAction implements Runnable {
    public final int selector;

    public BrandSplashAction(int selector) {
        this.selector = selector;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                BrandSplash.fadeOut();
                return;
            default:
                BrandSplash.hide();
                return;
        }
    }
}
