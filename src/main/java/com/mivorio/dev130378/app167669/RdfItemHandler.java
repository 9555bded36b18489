/*
 * Supplies the paths that pick an RSS 1.0 item and its fields out of a parsed feed. Each path is a
 * chain of slash-separated steps, and each step is a bracketed namespace followed by a local name.
 */
package com.mivorio.dev130378.app167669;

import java.util.HashMap;
import java.util.Map;

/**
 * Paths for RDF (RSS 1.0) items, which stand beside the channel under the rdf:RDF root.
 */
public final class RdfItemHandler extends ItemRules
{
	/**
	 * Package-visible so that RdfChannelHandler can build its channel paths from the same root and
	 * namespace.
	 */
	static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
	static final String RSS1 = "[http://purl.org/rss/1.0/]";
	private static final String ITEM = RDF + "/" + RSS1 + "item";

	@Override
	public final Map getElementPaths()
	{
		Map localObject = new HashMap();
		localObject.put("title", ITEM + "/" + RSS1 + "title");
		localObject.put("link", ITEM + "/" + RSS1 + "link");
		localObject.put("description", ITEM + "/" + RSS1 + "description");
		// The date and encoded content come from namespaces other than RSS1.
		localObject.put("pubdate", ITEM + "/[http://purl.org/dc/elements/1.1/]date");
		localObject.put("encoded", ITEM + "/[http://purl.org/rss/1.0/modules/content/]encoded");
		// The key "ITEM" maps to the item path itself, alongside the field paths.
		localObject.put("ITEM", ITEM);
		return localObject;
	}

	@Override
	public final String getItemPath()
	{
		return ITEM;
	}
}
