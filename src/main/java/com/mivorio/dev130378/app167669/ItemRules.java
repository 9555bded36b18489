/*
 * Base for feed-format rule sets. A subclass supplies the item path and element map, and the
 * shared methods append handlers to the caller's list, each keyed by a path built from that item
 * path. The media rules cover thumbnail, enclosure, content and link elements; the group rules
 * cover elements nested in the media group. Path steps are joined with slashes, and namespaced
 * names are written as a bracketed namespace followed by the local name.
 */
package com.mivorio.dev130378.app167669;

import java.util.ArrayList;
import java.util.Map;

abstract class ItemRules {
	public abstract Map getElementPaths();

	/**
	 * Does nothing by default; subclasses override it to add format-specific rules.
	 */
	public void addExtraRules(ArrayList paramArrayList) {
	}

	/**
	 * The first flag adds the group thumbnail rule and the second adds the media content rule. All
	 * other rules here are always added.
	 */
	public void addMediaRules(ArrayList paramArrayList,
			boolean paramBoolean1, boolean paramBoolean2) {
		paramArrayList.add(new ThumbHandler(this, com.a.a.a.c.ATTRIBUTE, getItemPath()
				+ "/[http://search.yahoo.com/mrss/]thumbnail",
				new String[] { "url" }));
		paramArrayList.add(new ThumbUrlHandler(this, com.a.a.a.c.ATTRIBUTE,
				getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail",
				new String[] { "url" }));
		paramArrayList.add(new MediaThumbHandler(this, com.a.a.a.c.ATTRIBUTE,
				getItemPath()
						+ "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail",
				new String[] { "url" }));
		String str1 = "Enclosure rule: " + getItemPath() + "/enclosure ";
		// Attribute names are listed as type, url, length, matching the index order
		// EnclosureHandler reads: 0 is type and 1 is url.
		paramArrayList.add(new EnclosureHandler(this, com.a.a.a.c.ATTRIBUTE, getItemPath()
				+ "/enclosure", new String[] { "type", "url", "length" }));
		if (paramBoolean2) {
			paramArrayList
					.add(new MediaContentHandler(
							this,
							com.a.a.a.c.ATTRIBUTE,
							getItemPath()
									+ "/[http://search.yahoo.com/mrss/]content",
							new String[] { "url", "type" }));
		}
		paramArrayList
				.add(new AtomLinkRuleHandler(
						this,
						com.a.a.a.c.ATTRIBUTE,
						getItemPath()
								+ "/[http://www.w3.org/2005/Atom]link",
						new String[] { "type", "rel", "href" }));
		// Both the image/url text and the image element's own text are stored as thumb.
		RssItemParser.addElement(paramArrayList, "thumb",
				getItemPath() + "/image/url");
		RssItemParser.addElement(paramArrayList, "thumb", getItemPath()
				+ "/image");
		if (paramBoolean1)
			paramArrayList
					.add(new GroupThumbHandler(
							this,
							com.a.a.a.c.ATTRIBUTE,
							getGroupPath()
									+ "/[http://search.yahoo.com/mrss/]thumbnail",
							new String[] { "url" }));
	}

	public abstract String getItemPath();

	public void addGroupRules(ArrayList paramArrayList) {
		// The format attribute is namespaced. MediaFormatHandler keeps the url only when this
		// attribute equals "5".
		paramArrayList.add(new GroupThumbUrlHandler(this, com.a.a.a.c.ATTRIBUTE,
				getGroupPath()
						+ "/[http://search.yahoo.com/mrss/]thumbnail",
				new String[] { "url" }));
		paramArrayList.add(new MediaFormatHandler(this, com.a.a.a.c.ATTRIBUTE,
				getGroupPath()
						+ "/[http://search.yahoo.com/mrss/]content",
				new String[] { "url",
						"[http://gdata.youtube.com/schemas/2007]format" }));
		RssItemParser.addElement(paramArrayList, "updated",
				getGroupPath()
						+ "/[http://gdata.youtube.com/schemas/2007]uploaded");
		RssItemParser.addElement(paramArrayList, "description",
				getGroupPath()
						+ "/[http://search.yahoo.com/mrss/]description");
	}

	/**
	 * Example: with item path /rss/channel/item, this returns that path followed by the namespaced
	 * group step.
	 */
	public String getGroupPath() {
		return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}
}
