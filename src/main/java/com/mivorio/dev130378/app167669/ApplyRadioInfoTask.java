/*
 * Runnable that removes dialog 3, copies the Shoutcast metadata into the radio's track info for
 * the item, marks track info as showing and opens dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class ApplyRadioInfoTask implements Runnable {

	final Radio15608 radio;

	final AudioItem item;

	final ShoutcastMetadata result;

	ApplyRadioInfoTask(Radio15608 r, AudioItem i, ShoutcastMetadata md) {
		this.radio = r;
		this.item = i;
		this.result = md;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.setTrackInfoFromMetadata(this.item, this.result);
		this.radio.updateTrackInfoView();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		// The lookup for the item's URI starts only after dialog 2 is open.
		this.radio.loadTrackInfo(this.item.getUri());
	}

}
