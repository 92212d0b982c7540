/*
 * Single-method callback that receives a time of day as an int minute count.
 */
package com.obsatec.android.settings.customprefs;

public interface TimeInterface {
	void setTime(int minuteOfDay);
}
