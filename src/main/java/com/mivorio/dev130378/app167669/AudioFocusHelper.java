/*
 * Listens for focus changes for AudioService and writes the result straight into its audioFocus
 * field. It pauses on any loss and resumes after a transient one when autoResume is set.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for AudioService. A loss of focus pauses playback; when
 * focus comes back after a short loss, playback resumes if the service is set to auto-resume.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;
    private boolean pausedByLoss;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestFocus(int streamType) {
        // Without an AudioManager the request reports failure instead of throwing.
        return audioManager != null && audioManager.requestAudioFocus(this, streamType,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        // Set even without an AudioManager, so the service always ends up without focus.
        service.audioFocus = AudioFocus.NoFocusNoDuck;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            service.audioFocus = AudioFocus.Focused;
            if (pausedByLoss && service.autoResume) {
                service.playIfPaused(null);
            }
            pausedByLoss = false;
        } else {
            service.audioFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
            // Worked out before pausing, since isPlaying turns false afterwards; a permanent
            // AUDIOFOCUS_LOSS never resumes, while a transient loss during play does once focus
            // returns.
            pausedByLoss = service.isPlaying() && focusChange != AudioManager.AUDIOFOCUS_LOSS;
            service.pauseIfPlaying();
        }
    }
}
