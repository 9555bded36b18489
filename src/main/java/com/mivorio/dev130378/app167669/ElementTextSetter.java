/*
 * Writes a text value into the FeedEntry under the element name given at construction. Leading
 * whitespace is stripped first and trailing whitespace is kept.
 */
package com.mivorio.dev130378.app167669;

final class ElementTextSetter extends com.a.a.a.a {
	final String elementName;

	ElementTextSetter(com.a.a.a.c param, String paramString1,
			String[] paramArrayOfString, String paramString2) {
		super(param, paramString1, paramArrayOfString);
		this.elementName = paramString2;
	}

	@Override
	public final void a(String paramString, Object paramObject) {
		((FeedEntry) paramObject).setValue(this.elementName, paramString.replaceAll(
				"^\\s+", ""));
	}
}
