/*
 * RSS 2.0 rule set that maps entry fields to paths under /rss/channel/item. It adds a channel
 * image rule, plus a media content link rule when constructed with true.
 */
package com.mivorio.dev130378.app167669;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssItemRules extends ItemRules
{
	private boolean includeMedia = false;

	public RssItemRules(boolean paramBoolean)
	{
		this.includeMedia = paramBoolean;
	}

	@Override
	public final void addExtraRules(ArrayList paramArrayList)
	{
		RssItemParser.addElement(paramArrayList, "channel_image", "/rss/channel/image/url");
		String str = "RSS20Entries addExtraRules: " + this.includeMedia;
		// The flag only controls this media_link rule; the inherited media rules are added
		// separately.
		if (this.includeMedia)
			paramArrayList.add(new MediaLinkHandler(this, com.a.a.a.c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[] { "url", "type" }));
	}

	@Override
	public final Map getElementPaths()
	{
		// ITEM maps the item element itself, and every other key is an entry field name. "encoded"
		// reads the element in the content module namespace.
		Map localObject = new HashMap();
		localObject.put("title", "/rss/channel/item/title");
		localObject.put("link", "/rss/channel/item/link");
		localObject.put("guid", "/rss/channel/item/guid");
		localObject.put("description", "/rss/channel/item/description");
		localObject.put("pubdate", "/rss/channel/item/pubDate");
		localObject.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		localObject.put("ITEM", "/rss/channel/item");
		return localObject;
	}

	@Override
	public final String getItemPath()
	{
		return "/rss/channel/item";
	}
}
