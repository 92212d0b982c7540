/*
 * Reads and stores the app's color style as an int in a private preferences file and maps it to
 * the dark or light value. A stored 0 means light and 1 means dark. Any other value, including the
 * default 2, follows the system night mode.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public enum Style {
    dark, light;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("style_settings", Context.MODE_PRIVATE);
    }

    public static int getRaw(Context context) {
        if (context != null) {
            // With no stored value this returns 2, which get resolves from the system night mode.
            return getSharedPreferences(context).getInt("style", 2);
        }

        return 2;
    }

    public static Style get(Context context) {
        Style style;

    	switch (getRaw(context)) {
    		case 0: 
    			style = light;
    			break;
    		case 1: 
    			style = dark;
    			break;
    		default: // system theme detection
    			// Only an explicit night-no flag gives light; night-yes, undefined and any other
    			// mask value all give dark.
    			switch (context.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
	    			case Configuration.UI_MODE_NIGHT_YES:   style = dark; break;
	    			case Configuration.UI_MODE_NIGHT_NO:    style = light; break;
	    			case Configuration.UI_MODE_NIGHT_UNDEFINED:    style = dark; break;
	    			default:    style = dark; break;
    			}
    			break;
    	}
    				
		return style;
    }

    public static boolean isDark(Context context) {
        return get(context) == Style.dark;
    }

    /**
     * Stores the value as given with no range check, so anything but 0 or 1 later acts as system
     * mode. A null context is ignored.
     */
    public static void set(Context context, int style) {
        if (context != null) {
            getSharedPreferences(context).edit().putInt("style", style).apply();
        }
    }
}
