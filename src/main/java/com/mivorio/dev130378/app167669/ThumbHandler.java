/*
 * Sets the entry's thumb to the received string for every index, replacing any thumb already set.
 */
package com.mivorio.dev130378.app167669;

final class ThumbHandler extends com.a.a.a.a {
	final ItemRules owner;

	ThumbHandler(ItemRules paramItemRules, com.a.a.a.c param, String paramString,
			String... paramArrayOfString) {
		super(param, paramString, paramArrayOfString);
		this.owner = paramItemRules;
	}

	@Override
	public final void a(int paramInt, String paramString,
			Object paramObject) {
		((FeedEntry) paramObject).setValue("thumb", paramString);
	}
}
