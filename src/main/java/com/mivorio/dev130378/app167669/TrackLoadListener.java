package com.mivorio.dev130378.app167669;

final class TrackLoadListener implements PlaybackListener {
	final Radio19136 activity;
	final AudioItem item;

	TrackLoadListener(Radio19136 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onResult(ShoutcastMetadata shoutcastmetadata) {
		activity.showMetadata(item, shoutcastmetadata);
	}

	@Override
	public void onError(String html, int i) {
		String message = "onError: " + i + " for: " + html;
		// Only codes -3 and -1 store the html in lastBad7Html. All other codes are ignored.
		switch (i) {
		case -3:
		case -1:
			activity.lastBad7Html = html;
			break;
		default:
			break;
		}
	}
}
