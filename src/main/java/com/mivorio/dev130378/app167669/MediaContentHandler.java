/*
 * Records a media content url. When a type containing "image" arrives after it, the url becomes
 * the media_link, and also the thumb if no thumb is set yet.
 */
package com.mivorio.dev130378.app167669;

final class MediaContentHandler extends com.a.a.a.a {
	final ItemRules owner;

	private String url = "";

	private String rel = "";

	MediaContentHandler(ItemRules paramItemRules, com.a.a.a.c param, String paramString,
			String... paramArrayOfString) {
		super(param, paramString, paramArrayOfString);
		this.owner = paramItemRules;
	}

	@Override
	public final void a(int paramInt, String paramString,
			Object paramObject) {
		FeedEntry localFeedEntry = (FeedEntry) paramObject;
		switch (paramInt) {
		default:
			return;
		case 0:
			this.url = paramString;
			return;
		case 1:
		}
		this.rel = paramString;
		if ((this.rel != null) && (this.rel.indexOf("image") != -1)) {
			String str = "Media Content link: THUMB " + this.url;
			// Only an exactly empty thumb is filled, so an earlier thumbnail wins; a null thumb is
			// not replaced.
			if ("".equals(localFeedEntry.thumb))
				localFeedEntry.setValue("thumb", this.url);
			localFeedEntry.setValue("media_link", this.url);
		}
	}
}
