package com.mivorio.dev130378.app167669;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel-level paths of an RDF (RSS 1.0) feed: the channel image, the entries' default
 * thumbnail. It has no item fields; RdfItemHandler has those.
 */
public final class RdfChannelHandler extends ItemRules
{
	@Override
	public final void addExtraRules(ArrayList paramArrayList)
	{
		RssItemParser.addElement(paramArrayList, "channel_image",
				RdfItemHandler.RDF + "/" + RdfItemHandler.RSS1 + "image/" + RdfItemHandler.RSS1 + "url");
	}

	@Override
	public final Map getElementPaths()
	{
		return new HashMap();
	}

	@Override
	public final String getItemPath()
	{
		return RdfItemHandler.RDF + "/" + RdfItemHandler.RSS1 + "channel";
	}
}
