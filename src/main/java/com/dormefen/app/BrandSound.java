package com.dormefen.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Optional splash chime — enabled by default; toggled through
 * {@link BrandSplashPlugin} and stored in shared preferences.
 */
abstract class BrandSound {

    private static SharedPreferences prefs(Context ctx) {
        // isEnabled and setEnabled share this file name and the key below; renaming either loses
        // the stored choice.
        return ctx.getSharedPreferences("mb_shell", Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context ctx) {
        // A missing key reads as true, so the chime plays until it is turned off.
        return prefs(ctx).getBoolean("splash_sound", true);
    }

    public static void setEnabled(Context ctx, boolean enabled) {
        // apply() writes to disk asynchronously, but a read right after still sees the new value
        // in memory.
        prefs(ctx).edit().putBoolean("splash_sound", enabled).apply();
    }

    /** Plays the brand chime. Releases the player itself on completion or error. */
    public static void play(Activity activity) {
        try {
            if (!isEnabled(activity)) return;
            AudioManager am =
                    (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // No audio service, or a ringer in silent or vibrate mode, skips the chime.
            if (am == null || am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;
            AudioAttributes attrs =
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
            MediaPlayer mp =
                    MediaPlayer.create(activity, R.raw.splash_chime, attrs, am.generateAudioSessionId());
            // create returns null when the player cannot be prepared; in that case nothing plays.
            if (mp == null) return;
            // No reference to the player is kept, so only these listeners release it.
            mp.setOnCompletionListener(m -> m.release());
            mp.setOnErrorListener(new BrandSoundErrorListener());
            mp.start();
        } catch (Throwable ignored) {
            // never fail app launch due to sound
        }
    }

    /** MediaPlayer error: release the player and report handled so no completion cb fires. */
    static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        mp.release();
        return true;
    }
}
