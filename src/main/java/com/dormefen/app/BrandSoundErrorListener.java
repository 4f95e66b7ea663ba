/*
 * Forwards MediaPlayer errors to BrandSound.onPlayerError, whose boolean tells MediaPlayer whether
 * the error was handled.
 */
package com.dormefen.app;

import android.media.MediaPlayer;

public final class BrandSoundErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return BrandSound.onPlayerError(mp, what, extra);
    }
}
