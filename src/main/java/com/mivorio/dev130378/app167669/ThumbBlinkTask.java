package com.mivorio.dev130378.app167669;

final class ThumbBlinkTask implements Runnable {
	final Radio15607 radio;

	ThumbBlinkTask(Radio15607 param) {
		this.radio = param;
	}

	@Override
	public final void run() {
		// Each run flips showNotification. The view is shown when showNotification was true and hidden
		// (INVISIBLE keeps its layout space) when false.
		boolean bool = false;
		if (this.radio.currentTimeView != null) {
			if (this.radio.showNotification) {
				this.radio.currentTimeView.setVisibility(0);
			} else {
				this.radio.currentTimeView.setVisibility(4);
			}
			Radio15607 localRadio = this.radio;
			if (!this.radio.showNotification)
				bool = true;
			localRadio.showNotification = bool;
		}
	}
}
