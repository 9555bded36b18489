/*
 * Reranks chooser entries by past activity weights. Each entry's weight is reset, and entries are
 * indexed by package. Weights are then added from the newest record backward, with decay. Finally
 * the entries are sorted in their natural order.
 */
package com.mivorio.dev130378.app167669;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingSorter implements EntriesCallback {

    final ChooserDataModel owner;

	private final Map scoresByPackage;

	@Override
	public final void onEntriesParsed(List entries, final List weights) {

        // Step 1: Initialize the scores.
        // We use the scores map for the lookup.

		Map scores = this.scoresByPackage;
		// The map is reused across calls, so it is emptied first.
		scores.clear();
		for (int i = 0, size = entries.size(); i < size; ++i) {
			WeightedResolveInfo info = (WeightedResolveInfo) entries.get(i);
			String packageName = info.resolveInfo.activityInfo.packageName;
			// Entries with no matching record keep weight 0.
			info.weight = 0.0f;
			// For duplicate package names, only the last entry is kept in the map and receives
			// weight.
			scores.put(packageName, info);
		}

        // Step 2: Calculate the new weights

		float currentWeight = 1.0f;
		// Walks from the last record, with the factor shrinking by 0.95 per match: weights 2 and 2
		// give 2×1 and 2×0.95=1.9.
		for (int i = weights.size() - 1; i >= 0; --i) {
			ActivityWeight aw = (ActivityWeight) weights.get(i);
			String packageName = aw.component.getPackageName();
			WeightedResolveInfo info = (WeightedResolveInfo) scores.get(packageName);
			if (info != null) {
				info.weight += aw.weight * currentWeight;
				currentWeight *= 0.95f;
			}
		}

        // Step 3: Resort the entries
		Collections.sort(entries);
	}

	private RankingSorter(ChooserDataModel o) {
		this.owner = o;
		this.scoresByPackage = new HashMap();
	}

    /**
     * The byte argument is ignored.
     */
    RankingSorter(ChooserDataModel o, byte b) {
		this(o);
	}
}
