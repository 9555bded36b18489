/*
 * Captures an enclosure's type and url, and sets the entry's thumb to the url when the type
 * contains "image".
 */
package com.mivorio.dev130378.app167669;

final class EnclosureHandler extends com.a.a.a.a {

	private String type = "";
	private String url = "";

	final ItemRules owner;

	EnclosureHandler(ItemRules paramItemRules, com.a.a.a.c param, String paramString,
			String... paramArrayOfString) {
		super(param, paramString, paramArrayOfString);
		this.owner = paramItemRules;
	}

	@Override
	public final void a(int paramInt, String paramString,
			Object paramObject) {
		FeedEntry localFeedEntry = (FeedEntry) paramObject;
		String str3 = "handleParsedAttribute: " + paramInt;
		String str1;
		// Index 0 records type and index 1 records url. The thumb is set only if type arrived
		// first, e.g. "image/png" then a url gives thumb = url. Other indices store nothing.
		switch (paramInt) {
		case 0:
			this.type = paramString;
			str1 = "link type: " + this.type;
			break;
		case 1:
			this.url = paramString;
			str1 = "image enclosure url: " + this.url;
			str1 = "image enclosure type: " + this.type;
			if ((this.type != null) && (this.type.indexOf("image") != -1))
				localFeedEntry.setValue("thumb", this.url);
			break;
		default:
			str1 = "link value: " + paramString;
			break;
		}
	}
}
