/*
 * Updates the seek bar and elapsed-time text from the player's position and, while it is playing,
 * reposts radio.positionUpdater one second later to repeat.
 */
package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138

final class Radio19138ProgressRunnable
    implements Runnable
{

    final Radio19138 radio;

    Radio19138ProgressRunnable(Radio19138 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void run()
    {
        // With no service nothing updates and nothing reposts, ending the cycle.
        if (radio.audioService != null)
            if (radio.seekBar != null)
            {
                int j = radio.audioService.getPosition();
                // A position of -1 shows 0:00 as the time, while the seek bar is still given -1.
                if (j != -1)
                {
                    radio.seekBar.setProgress(j);
                    radio.setCurrentTime(TimeFormat.format(j));
                } else
                {
                    radio.seekBar.setProgress(j);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar only the time text updates, and timeCurrentView carries the
                // repost.
                int i = radio.audioService.getPosition();
                if (i != -1)
                    radio.setCurrentTime(TimeFormat.format(i));
                else
                    radio.setCurrentTime("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
    }
}
