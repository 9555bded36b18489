/*
 * Drives Radio6563's position display once per second during playback: sets seek bar progress,
 * shows the time through the static showTime and formatTime helpers, and reposts
 * radio.positionUpdater. If audioService is null the run does nothing and no repost follows.
 */
package com.mivorio.dev130378.app167669;

final class RadioProgressUpdaterTwo implements Runnable {
	final Radio6563 radio;
	RadioProgressUpdaterTwo(Radio6563 radio6563)
	{
		this.radio = radio6563;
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
                // A position of -1 is shown as 0:00 while the seek bar still gets -1.
                if (position != -1)
                {
	                this.radio.seekBar.setProgress(position);
	                Radio6563.showTime(this.radio, Radio6563.formatTime(position));
                } else
                {
	                this.radio.seekBar.setProgress(position);
	                Radio6563.showTime(this.radio, "0:00");
                }

                // Only a playing service reposts; after pause or stop the cycle ends until
                // something posts the runnable again.
                if(this.radio.audioService.isPlaying()){
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
			} else
			{
				// Without a seek bar, only the time text is refreshed.
				Radio6563 radio5760_1 = this.radio;
				Radio6563.isStreaming();
				int position;
				position = this.radio.audioService.getPosition();
				if (position != -1) {
                Radio6563.showTime(this.radio, Radio6563.formatTime(position));
                } else {
                Radio6563.showTime(this.radio, "0:00");
                }
                if(this.radio.audioService.isPlaying()){
                	// Repeats through timeCurrentView and radio.positionUpdater, whichever
                	// runnable that field holds at this moment.
                	this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
			}
		}
	}
}
