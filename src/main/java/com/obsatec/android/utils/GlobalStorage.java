/*
 * Keeps an in-memory map from string keys to arbitrary objects, reached through the application
 * via getInstance, so screens can share values such as the selection set or filter index under the
 * public key constants. Values are held by reference, and most typed getters convert them through
 * Utils.
 */
package com.obsatec.android.utils;

import android.content.Context;

import com.obsatec.android.MediaGetApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class GlobalStorage {

	public static String FilterIndex  = "filterIndex";
	public static String SelectedStorage = "selectedStorage";
	public static String SearchKeyboardMode = "searchKeyboardMode";
	public static String BANNER = "banner";
	public static String IS_SHOW_FEEDBACK = "isShowFeedback";
	public static String BILLING_CLIENT_COUNTRY_CODE = "billingClientCountryCode";
	public static String ACTIVE_PARTNER = "activePartner";
	public static String SUB_RECORD_JSON = "subRecord";
	public static String SKU_DETAILS = "skuDetailsList";

	private HashMap<String, Object> mStorage = null;

	public static GlobalStorage getInstance(Context context) {
		return MediaGetApplication.getGlobalStorage(context);
	}

	public GlobalStorage() {
		mStorage = new HashMap<String, Object>();
	}

	public void set(String key, Object value) {
		mStorage.put(key, value);
	}

	public Object get(String key) {
		return get(key, false);
	}

	/**
	 * Reads the value first and removes it only afterwards, so a take-once read with remove set
	 * still returns what was stored; a missing key gives null either way.
	 */
	public Object get(String key, boolean remove) {

		Object value = mStorage.get(key);
		if (remove) {
			mStorage.remove(key);
		}
		return value;
	}

	// typed accessors

	public String getString(String key) {
		return Utils.obj2string(mStorage.get(key));
	}

	public long getLong(String key) {
		return Utils.obj2long(mStorage.get(key));
	}

	public int getInt(String key) {
		return Utils.obj2int(mStorage.get(key));
	}

	public boolean getBool(String key) {
		return Utils.obj2bool(mStorage.get(key));
	}

	public JSONObject getJson(String key) {
		return getJson(key, false);
	}

	public JSONObject getJson(String key, boolean remove) {

		// Unlike the other typed getters this one casts directly, so a stored value that is not a
		// JSONObject throws ClassCastException, while a missing key stays null.
		JSONObject value = (JSONObject) mStorage.get(key);
		if (remove) {
			mStorage.remove(key);
		}
		return value;
	}

	public boolean has(String key) {
		return mStorage.containsKey(key);
	}

	public Object remove(String key) {
		return mStorage.remove(key);
	}
}
