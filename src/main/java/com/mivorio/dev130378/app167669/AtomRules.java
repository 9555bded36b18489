package com.mivorio.dev130378.app167669;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Paths for Atom entries. The entry's link comes from AtomLinkHandler, and relative URLs resolve
 * against the entry's or the feed's xml:base.
 */
public final class AtomRules extends ItemRules
{
	private static final String FEED = "/[http://www.w3.org/2005/Atom]feed";
	private static final String ENTRY = FEED + "/[http://www.w3.org/2005/Atom]entry";
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

	@Override
	public final void addExtraRules(ArrayList paramArrayList)
	{
		// AtomLinkHandler takes its attributes in the order rel, type, href.
		paramArrayList.add(new AtomLinkHandler(this, com.a.a.a.c.ATTRIBUTE, ENTRY + "/[http://www.w3.org/2005/Atom]link", "rel", "type", "href"));
		paramArrayList.add(new XmlBaseHandler(this, com.a.a.a.c.ATTRIBUTE, ENTRY, XML_BASE));
		paramArrayList.add(new FeedXmlBaseHandler(this, com.a.a.a.c.ATTRIBUTE, FEED, XML_BASE));
	}

	@Override
	public final Map getElementPaths()
	{
		Map localObject = new HashMap();
		localObject.put("title", ENTRY + "/[http://www.w3.org/2005/Atom]title");
		localObject.put("guid", ENTRY + "/[http://www.w3.org/2005/Atom]id");
		localObject.put("description", ENTRY + "/[http://www.w3.org/2005/Atom]summary");
		localObject.put("content", ENTRY + "/[http://www.w3.org/2005/Atom]content");
		localObject.put("pubdate", ENTRY + "/[http://www.w3.org/2005/Atom]published");
		localObject.put("updated", ENTRY + "/[http://www.w3.org/2005/Atom]updated");
		localObject.put("ITEM", ENTRY);
		return localObject;
	}

	@Override
	public final String getItemPath()
	{
		return ENTRY;
	}
}
