/*
 * Replacement for the obfuscated XML rule library com.a.a, which no registry serves. Written from
 * its callers in the app only. A rule as the parser a_2 sees it.
 */
package com.a.a.a;

public interface b {
	c getType();

	/** Location path of the element, e.g. "/rss/channel/item/[http://search.yahoo.com/mrss/]thumbnail". */
	String getLocationPath();

	/** Attribute names, "[namespace]local" or a plain local name. */
	String[] getAttributeNames();

	/** TAG rule: the element starts (true) or ends (false). */
	void a(boolean isStartTag, Object userObject);

	/** ATTRIBUTE rule: one call per declared name, in declared order; null when absent. */
	void a(int index, String value, Object userObject);

	/** CHARACTER rule: the element's text, never only white space. */
	void a(String text, Object userObject);
}
