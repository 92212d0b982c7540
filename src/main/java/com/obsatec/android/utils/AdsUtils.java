/*
 * Decides whether a rewarded video may be shown and keeps the subscription record. isRewardedVideo
 * checks the secret-menu switch, then either the partner state or the subscription, then
 * IronSource availability and a rate limit kept in the static times array. showRewardedVideo
 * records the show time before showing. The subscription record is written to both GlobalStorage
 * and the non-sync preferences, and is read from GlobalStorage first with the preferences as
 * fallback.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ironsource.mediationsdk.IronSource;
import com.obsatec.android.menu.SecretMenu;
import com.obsatec.android.partners.PartnerApi;
import com.calvotor.common_lib.utils.extensions.ContextKt;
import com.calvotor.common_lib.utils.extensions.JsonKt;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class AdsUtils {

	// times of the last three rewarded video shows
	static private final long[] times = {0, 0, 0};
	static public boolean isRewardedVideo(Context context) {
		if (SecretMenu.isAdsDisabled(context)) {
			return false;
		}

		boolean showAds = false;
		if (AppSettings.isPartnersSdk()) {
			showAds = !PartnerApi.isEnabled(context);
		}
		else if (AppSettings.isShowAds()) {
			// When neither the partners SDK nor ads are enabled, showAds stays false and no video
			// is offered.
			showAds = !AdsUtils.isSubActive(context);
		}
		if (!showAds) {
			return false;
		}
		// The oldest of the last three show times must be over 15 minutes (900000 ms) old, which
		// allows at most three shows in any 15-minute window. The initial zeros let the first
		// three through. For example, with shows at 0, 5 and 10 min, a request at 14 min is
		// refused and one at 15 min plus 1 ms is allowed.
		return IronSource.isRewardedVideoAvailable() && time() > getMinTime()+15*60*1000;
	}

	public static boolean showRewardedVideo(Context context, String id) {
		if (isRewardedVideo(context)) {
			setTime();
			IronSource.showRewardedVideo(id);
			return true;
		}
		return false;
	}

	private static long getMinTime() {
		// Sorting in place puts the oldest time first.
		Arrays.sort(times);
		return times[0];
	}

	private static void setTime() {
		Arrays.sort(times);
		// Overwrites the oldest slot, so the array always holds the three most recent show times.
		times[0] = time();
	}

	private static long time() {
		return new Date().getTime();
	}

	private static boolean isSubActive(Context context) {
		final GlobalStorage storage = GlobalStorage.getInstance(context);
		// A subscription counts as active whenever its record key is present.
		return storage != null && storage.has(GlobalStorage.SUB_RECORD_JSON);
	}

	public static void setActiveSubscribe(Context context, JSONObject json) {
		final GlobalStorage storage = GlobalStorage.getInstance(context);
		final SharedPreferences preferences = ContextKt.getNonSyncPrefs(context);
		if(storage != null) {
			if(json == null)
				storage.remove(GlobalStorage.SUB_RECORD_JSON);
			else
				storage.set(GlobalStorage.SUB_RECORD_JSON, json);
		}
		// Both stores are updated, and a null json removes the record from each.
		if(preferences != null) {
			if(json == null)
				preferences.edit().remove(GlobalStorage.SUB_RECORD_JSON).apply();
			else
				preferences.edit().putString(GlobalStorage.SUB_RECORD_JSON, json.toString()).apply();
		}
	}

	public static JSONObject getActiveSubscribe(final Context context) {
		final GlobalStorage storage = GlobalStorage.getInstance(context);
		if(storage != null) {
			final JSONObject jsonObject = storage.getJson(GlobalStorage.SUB_RECORD_JSON);
			if(jsonObject != null)
				return jsonObject;
		}

		final SharedPreferences preferences = ContextKt.getNonSyncPrefs(context);
		JSONObject result = null;
		if(preferences != null) {
			// This fallback is used only when GlobalStorage is missing or has no record. An empty
			// string or empty JSON yields null.
			final String json = preferences.getString(GlobalStorage.SUB_RECORD_JSON, "");
			if(!json.isEmpty()) {
				final JSONObject jsonObject = Json.create(json);
				if(!JsonKt.isEmpty(jsonObject))
					result = jsonObject;
			}
		}

		return result;
	}

}
