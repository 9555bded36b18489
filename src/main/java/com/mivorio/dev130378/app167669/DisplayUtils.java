/*
 * Reports whether the display is short. An Activity reads its window's default display metrics,
 * any other Context reads its resources' metrics, and a null context counts as not small.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {
	public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        
        if (context != null) {
        	if (context instanceof Activity) {
	        	Activity activity = (Activity) context;
	        	
	            WindowManager windowManager = activity.getWindowManager();
	            
	            Display display = windowManager.getDefaultDisplay();
	
	            display.getMetrics(metrics);
        	}
        	else {
        		Resources resources = context.getResources();
        		
        		DisplayMetrics defaultMetrics = new DisplayMetrics();
        		
        		if (resources != null)
        			metrics = resources.getDisplayMetrics();
        		else
        			metrics = defaultMetrics;
        	}
        }
        
        // The test uses height in pixels only, so a 480-pixel-tall display is small and a
        // 501-pixel one is not.
        return context != null && metrics != null && metrics.heightPixels <= 500;
	}
}
