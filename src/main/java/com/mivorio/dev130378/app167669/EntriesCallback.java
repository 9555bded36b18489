/*
 * Callback that receives two lists once entries have been parsed.
 */
package com.mivorio.dev130378.app167669;

import java.util.List;

public abstract interface EntriesCallback
{
	public abstract void onEntriesParsed(List paramList1, List paramList2);
}
