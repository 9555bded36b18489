/*
 * Collects a link's rel, type and href across calls. When href arrives, it writes href into the
 * FeedEntry either as its link or as its media link and thumbnail.
 */
package com.mivorio.dev130378.app167669;

final class AtomLinkHandler extends com.a.a.a.a {
	/**
	 * These fields keep their values between calls and are never cleared here. An empty type fails
	 * both checks, so href is stored only when type was set first.
	 */
	private String type = "";
	private String rel = "";
	private String href = "";
	final AtomRules owner;

	AtomLinkHandler(AtomRules paramAtomRules, com.a.a.a.c param, String paramString,
			String... paramArrayOfString) {
		super(param, paramString, paramArrayOfString);
		this.owner = paramAtomRules;
	}

	@Override
	public final void a(int paramInt, String paramString,
			Object paramObject) {
		FeedEntry localFeedEntry = (FeedEntry) paramObject;
		switch (paramInt) {
		default:
			return;
		case 0:
			this.rel = paramString;
			return;
		case 1:
			this.type = paramString;
			return;
		case 2:
		}
		this.href = paramString;
		// Example: type "text/html" with rel "alternate" stores href as the entry link. A null
		// type or null rel also qualifies.
		if ((this.type == null) || (this.type.equals("text/html")))
			if ((this.rel == null) || (this.rel.equals("self"))
					|| (this.rel.equals("alternate"))) {
				localFeedEntry.setValue("link", paramString);
			}
		// Any type containing "image" with rel "enclosure" sets media_link and thumb to the same
		// href.
		if ((this.type != null) && (this.type.indexOf("image") != -1)
				&& (this.rel != null) && (this.rel.equals("enclosure"))) {
			String str = "Media: " + paramString;
			localFeedEntry.setValue("media_link", paramString);
			localFeedEntry.setValue("thumb", paramString);
		}
	}
}
