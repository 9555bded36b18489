package com.mivorio.dev130378.app167669;

/**
 * Writes the service's position to Radio5672's seek bar and time text, and runs again a second
 * later while playing.
 */
final class Radio5672_PositionUpdater implements Runnable
{
    final Radio5672 radio;

    Radio5672_PositionUpdater(Radio5672 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null)
            {
                radio.seekBar.setProgress(position);
            }
            // A position of -1 shows as 0:00.
            radio.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
            if (radio.audioService.isPlaying())
            {
                if (radio.seekBar != null)
                {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
                else
                {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
