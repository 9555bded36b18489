package com.mivorio.dev130378.app167669;

/**
 * Receives a Radio5671 stream's status page and hands it on to the track info dialog.
 */
final class MetadataTaskListener4 implements PlaybackListener {
	final Radio5671 radio;
	final AudioItem item;

	MetadataTaskListener4(Radio5671 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onResult(ShoutcastMetadata metadata) {
		radio.showItemInfo(item, metadata);
	}

	@Override
	public final void onError(String url, int code) {
		// A stream with no status page (-1) or an unsupported URL (-3) is not asked again.
		switch (code) {
		case -1:
		case -3:
			radio.lastHtml = url;
			break;
		default:
			break;
		}
	}
}
