package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player settings the radio screens read: how tracks are played ("playback_mode", a
 * PlaybackMode name; STREAM when unset).
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlaybackMode getPlaybackMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString("playback_mode", null);
        try {
            return name != null ? PlaybackMode.valueOf(name) : PlaybackMode.STREAM;
        } catch (IllegalArgumentException e) {
            return PlaybackMode.STREAM;
        }
    }
}
