/*
 * Removes dialog 3 and fills in track info for the given item. It then resets the info scroll to
 * the top and marks the info as showing. Finally it shows dialog 2 and passes the item's URI to
 * isNewHtml.
 */
package com.mivorio.dev130378.app167669;

final class PlayTrackTask implements Runnable {
	final Radio15607 radio;

	final AudioItem item;

	final ShoutcastMetadata callback;

	PlayTrackTask(Radio15607 param1, AudioItem param1AudioItem,
			ShoutcastMetadata param1ShoutcastMetadata) {
		this.radio = param1;
		this.item = param1AudioItem;
		this.callback = param1ShoutcastMetadata;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.applyTrackInfo(this.item, this.callback);
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		this.radio.isNewHtml(this.item.getUri());
	}
}
