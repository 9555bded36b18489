/*
 * Records a media content url and sets it as the entry's media_link only when the next format
 * value equals "5". The url must come at index 0 because the check runs when index 1 arrives.
 */
package com.mivorio.dev130378.app167669;

final class MediaFormatHandler extends com.a.a.a.a {
	private String url = "";
	private String format = "";

	final ItemRules owner;

	MediaFormatHandler(ItemRules paramItemRules, com.a.a.a.c param, String paramString,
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
		this.format = paramString;
		if ((paramString != null) && (this.format.equals("5")))
			localFeedEntry.setValue("media_link", this.url);
	}
}
