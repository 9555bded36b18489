/*
 * Gathers an item link's type, rel and href across calls. When href arrives, it routes href into
 * the FeedEntry: image enclosures become media_link and thumb, and HTML or untyped self/alternate
 * links become the link.
 */
package com.mivorio.dev130378.app167669;

final class AtomLinkRuleHandler extends com.a.a.a.a {
	final ItemRules owner;

	/**
	 * Type and rel start empty and persist between calls. An empty type fails both checks below,
	 * so href is stored only if type was set earlier.
	 */
	private String type = "";

	private String rel = "";

	private String href = "";

	AtomLinkRuleHandler(ItemRules paramItemRules, com.a.a.a.c param, String paramString,
			String... paramArrayOfString) {
		super(param, paramString, paramArrayOfString);
		this.owner = paramItemRules;
	}

	@Override
	public final void a(int paramInt, String paramString,
			Object paramObject) {
		FeedEntry localFeedEntry = (FeedEntry) paramObject;
		// Index 0 sets type and index 1 sets rel, then each returns. Only index 2 falls through to
		// store href and run the checks.
		switch (paramInt) {
		default:
			return;
		case 0:
			this.type = paramString;
			return;
		case 1:
			this.rel = paramString;
			return;
		case 2:
		}
		this.href = paramString;
		String str1 = " Thumbnail link href: " + this.href;
		// Example: type "image/jpeg" with rel "enclosure" sets both media_link and thumb to href.
		if ((this.type != null) && (this.type.indexOf("image") != -1)
				&& (this.rel != null) && (this.rel.equals("enclosure"))) {
			String str2 = "Media: " + this.href;
			localFeedEntry.setValue("media_link", this.href);
			localFeedEntry.setValue("thumb", this.href);
		}
		if ((this.type == null) || (this.type.equals("text/html")))
			if ((this.rel == null) || (this.rel.equals("self"))
					|| (this.rel.equals("alternate"))) {
				String str3 = "href time rel: " + this.rel + " Value is: "
						+ paramString;
				localFeedEntry.setValue("link", paramString);
			}
	}
}
