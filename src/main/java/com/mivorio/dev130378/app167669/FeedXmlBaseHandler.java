/*
 * Stores the value received at index 0 as the entry's feed_xmlbase, skipping null; other indices
 * are ignored.
 */
package com.mivorio.dev130378.app167669;

final class FeedXmlBaseHandler extends com.a.a.a.a {
	final AtomRules owner;

	FeedXmlBaseHandler(AtomRules paramAtomRules, com.a.a.a.c param, String paramString,
			String... paramArrayOfString) {
		super(param, paramString, paramArrayOfString);
		this.owner = paramAtomRules;
	}

	@Override
	public final void a(int paramInt, String paramString,
			Object paramObject) {
		FeedEntry localFeedEntry = (FeedEntry) paramObject;
		switch (paramInt) {
		case 0:
			if (paramString != null)
				localFeedEntry.setValue("feed_xmlbase", paramString);
			break;
		default:
			break;
		}
	}
}
