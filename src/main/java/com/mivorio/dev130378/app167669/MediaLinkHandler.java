/*
 * Remembers the url from index 0. When index 1 brings a type containing "image", that url is
 * stored as media_link.
 */
package com.mivorio.dev130378.app167669;

final class MediaLinkHandler extends com.a.a.a.a {
	private String url = "";
	private String type = "";

	final RssItemRules owner;

	MediaLinkHandler(RssItemRules paramRssItemRules, com.a.a.a.c param, String paramString,
			String... paramArrayOfString) {
		super(param, paramString, paramArrayOfString);
		this.owner = paramRssItemRules;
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
			String str2 = "Media Content link: MEDIA_LINK " + this.url;
			return;
		case 1:
			this.type = paramString;
			String str1 = "Media Content link: MEDIA_LINK type " + this.type;
			// Example: "image/jpeg" after a url sets media_link; "audio/mpeg" sets nothing, and a
			// url arriving after the type is not stored.
			if ((this.type != null) && (this.type.indexOf("image") != -1))
				localFeedEntry.setValue("media_link", this.url);
		}
	}
}
