package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    /**
     * Replaces adLayout with a view inflated from resourceId at the same child position. Returns
     * null and changes nothing if adLayout is null, has no parent, or no inflater is available.
     */
    public static View reinflate(View adLayout, int resourceId) {
        View reinflatedLayout = null;
        if (adLayout != null) {
            Context context = adLayout.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            
            if (inflater != null) {
                ViewGroup parent = (ViewGroup) adLayout.getParent();

                if (parent != null) {
					// keep the index
                    int index = parent.indexOfChild(adLayout);
					// remove the old view
					parent.removeView(adLayout);
					// inflate a new view from the given layout id
                    reinflatedLayout = inflater.inflate(resourceId,
                            parent, false);
                    // add the new view with the same index
					parent.addView(reinflatedLayout, index);
                }
            }
        }
        return reinflatedLayout;
    }
}
