/*
 * Runnable that fills the radio's track info fields directly from an AudioItem's own data and
 * opens dialog 2, leaving artist, album, year and Shoutcast fields blank.
 */
package com.mivorio.dev130378.app167669;

final class ApplyTrackInfoTask implements Runnable {

    final Radio15607 radio;

    final AudioItem item;

	ApplyTrackInfoTask(Radio15607 r, AudioItem i) {
		this.radio = r;
		this.item = i;
	}

	@Override
	public final void run() {
        // Show only the item's own title and image, without looked-up metadata
        this.radio.removeDialog(3);
        // Dropping the pending item and task means a late lookup result no longer has a request to
        // attach to.
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoDescription = this.item.getDescription();
        // Empty strings rather than null, so the dialog shows blanks for these fields.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImageUrl();
        // Reset so the dialog opens scrolled to the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
	}

}
