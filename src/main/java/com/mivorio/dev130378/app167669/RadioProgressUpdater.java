/*
 * Updates Radio5760's playback position display while the audio service plays: seek bar progress
 * and formatted time text, then reposts radio.progressUpdater one second later. Without a bound
 * audio service a run does nothing and stops the cycle.
 */
package com.mivorio.dev130378.app167669;

final class RadioProgressUpdater implements Runnable {
	final Radio5760 radio;
	RadioProgressUpdater(Radio5760 radio5760)
	{
		this.radio = radio5760;
	}
	@Override
	public final void run()
	{
		if(this.radio.audioService != null)
		{
			if(this.radio.seekBar != null)
			{
				int position;
				position = this.radio.audioService.getPosition();
                // getPosition returns -1 when unknown; the text then reads 0:00, yet the seek bar
                // still receives -1.
                if (position != -1)
                {
	                this.radio.seekBar.setProgress(position);
	                this.radio.setTimeText(TimeFormat.format(position));
                } else
                {
	                this.radio.seekBar.setProgress(position);
	                this.radio.setTimeText("0:00");
                }

                // Reposting stops once playback stops, so a new run has to be posted when playing
                // resumes.
                if(this.radio.audioService.isPlaying()){
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
			} else
			{
				// No seek bar: only the time text is updated, and the repost goes through
				// currentTimeView instead.
				Radio5760 radio5760_1 = this.radio;
				int position;
				position = this.radio.audioService.getPosition();
				if (position != -1) {
                this.radio.setTimeText(TimeFormat.format(position));
                } else {
                this.radio.setTimeText("0:00");
                }
                if(this.radio.audioService.isPlaying()){
                	// Posts radio.progressUpdater rather than this, so whichever runnable the
                	// radio holds there repeats.
                	this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
                }
			}
		}
	}
}
