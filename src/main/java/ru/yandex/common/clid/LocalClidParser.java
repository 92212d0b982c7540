/*
 * Builds clid items for a set of identities plus this app's own package. For each identity it
 * parses a clid string from this app's manifest meta-data, or from a string resource when the
 * manifest yields nothing. It then overrides each item with a clid migrated from old per-identity
 * shared preferences when one is found. The install time stamped on parsed items is computed once
 * per instance and shared by every parseString call.
 */
package ru.yandex.common.clid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.util.Log;

public class LocalClidParser {
	private static final String TAG = "[YSearch:" + LocalClidParser.class.getSimpleName() + "]";

	public static final String KEY_CLID = ".clid";
    public static final String SHARED_PREFERENCES_NAME = "clid_%s";
	public static final String SHARED_CLID_PREFERENCE_KEY = "__CLID_%s".intern();
	public static final String CLID_DELIMITER = "-";
	private static final String IGNORE_THIS_CLID = "215389";

	/**
	 * Kept apart from the value because null is a valid computed result; without the flag the
	 * lookup would be redone on every call.
	 */
	private boolean mCachedLocalInstallationTimeComputed = false;
	@Nullable
	private Long mCachedNullableLocalInstallationTime;

	@NonNull
	private final Context mContext;
	@NonNull
	private final InstallTimeCache mInstallationTimeCache;
	@NonNull
	private final LocalPreferencesHelper mLocalPreferencesHelper;

	public LocalClidParser(@NonNull final Context context,
                           @NonNull final InstallTimeCache installTimeCache,
                           @NonNull final LocalPreferencesHelper localPreferencesHelper) {
		mContext = context;
		mInstallationTimeCache = installTimeCache;
		mLocalPreferencesHelper = localPreferencesHelper;
	}

	/**
	 * Identities go through a set, so duplicates are parsed once and result order follows HashSet
	 * iteration. Example: an old clid "1500|123" turns every parsed item of that identity into one
	 * with time 1500 and clid "123", and a bare "123" uses the current time. "1|2|3" splits into
	 * three parts and drops every item. A non-numeric time drops the item after logging.
	 */
	@WorkerThread
	public List<ClidItem> parseClids(@NonNull final String[] defaultIdentities) {
		final Set<String> identitiesToParse = new HashSet<>(defaultIdentities.length + 1);
		Collections.addAll(identitiesToParse, defaultIdentities);
		// The app's own package name is always parsed, even when it is not passed in.
		identitiesToParse.add(mContext.getPackageName());

		final List<ClidItem> result = new ArrayList<>();
		for(final String identity: identitiesToParse) {
			List<ClidItem> clids = parseManifest(identity);
			if(clids.isEmpty()) {
				clids = parseResources(identity);
			}
			// Read once per identity before the loop, because getOldClid deletes the stored value
			// as it reads it.
			final String oldClid = getOldClid(identity);
			Log.d(TAG, "found OLD CLID for " + identity + " : " + oldClid);

			for(ClidItem item: clids) {
				try {
					if(oldClid != null) {
						// old clid is stored either as "time|clid" or as a bare clid
						final String[] clid = oldClid.split("\\|");

						String clidStr = null;
						long time = -1;

						if(clid.length == 2){
							clidStr = clid[1];
							time = Long.parseLong(clid[0]);
						}else if(clid.length == 1){
							clidStr = oldClid;
							time = System.currentTimeMillis();
						}

						if(clidStr != null){
							final ClidItem modifiedItem = new ClidItem(item.getIdentity(), item.getType(), item.getApplication(), item.getVersion(), time, clidStr);
							Log.d(TAG, "found OLD CLID item.clid " + item.getClid() + " item.time " + item.getTime() + " item.type " + item.getType());
							result.add(modifiedItem);
						}
					}else{
						result.add(item);
					}
				}catch (NumberFormatException e){
					Log.e(TAG, "Can't parse time of old clid", e);
				}
			}
		}
		return result;
	}

	@NonNull
	private List<ClidItem> parseManifest(@NonNull final String identity) {
		final List<ClidItem> result;
		try {
			final ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			result = parseString(identity, ai.metaData != null ? ai.metaData.getString(identity + KEY_CLID) : null);
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Clids aren't found in AndroidManifest!", e);
			return Collections.emptyList();
		}
		return result;
	}

	@NonNull
	private List<ClidItem> parseResources(@NonNull final String identity) {
		List<ClidItem> result;
		try {
			// The resource name is "<identity>.clid" with dots turned into underscores, e.g. "a.b"
			// gives "a_b_clid". An unknown name yields id 0, getString then throws
			// Resources.NotFoundException, and that maps to an empty list.
			final int clidResourceId = mContext.getResources().getIdentifier((identity + KEY_CLID).replace(".", "_"), "string", mContext.getPackageName());
			final String clidString = mContext.getString(clidResourceId);
			result = parseString(identity, clidString);
		} catch (final Resources.NotFoundException e) {
			Log.e(TAG, "Clids aren't found in Resources!");
			return Collections.emptyList();
		}
		return result;
	}

	@NonNull
	private List<ClidItem> parseString(@NonNull final String identity, @Nullable final String clids) {
		final List<ClidItem> result = new ArrayList<>();
		if(null != clids) {
			for (final String clid : clids.split(CLID_DELIMITER)) {
				if (clid.contains(":")) {
					//use full format (type:clid)
					final String[] cl = clid.split(":");
					if (2 == cl.length) {
						final String type = cl[0];
						final String value = cl[1];
						final ClidItem item = new ClidItem(identity, type,
								mContext.getPackageName(),
								SearchLibInternalCommon.getSearchlibVersionNumber(),
								getCachedLocalInstallationTime(),
								value);
						result.add(item);
					}
				} else if (!clid.isEmpty()) {
					//use short format (first letter in type ~ clid type)
					final String type = ClidManager.CLID_TYPE_MAP.get(clid.charAt(0));
					if (null != type) {
						final String clidValue = clid.substring(1, clid.length());
						final ClidItem item = new ClidItem(identity, type,
								mContext.getPackageName(),
								SearchLibInternalCommon.getSearchlibVersionNumber(),
								getCachedLocalInstallationTime(),
								clidValue);
						result.add(item);
					}
				}
			}
		}

		return result;
	}

	@Nullable
	private String getOldClid(@NonNull final String identity) {
		final SharedPreferences preferences = mContext.getSharedPreferences(String.format(SHARED_PREFERENCES_NAME, identity), Context.MODE_PRIVATE);

		String result = preferences.getString(String.format(SHARED_CLID_PREFERENCE_KEY, identity), null);

		if(identity.equals("ru.yandex.searchplugin")) {
			// fall back to the clid kept in the "settings" preferences
			if(TextUtils.isEmpty(result)) {
				result = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("clid", null);
			}
			if(IGNORE_THIS_CLID.equals(result)) {
				result = null;
			}
		}
		final SharedPreferences.Editor editor = preferences.edit();
		editor.remove(String.format(SHARED_CLID_PREFERENCE_KEY, identity));
		editor.apply();
		return result;
	}

	/**
	 * When no install time is known, the current time is returned fresh on each call rather than
	 * stored.
	 */
	private long getCachedLocalInstallationTime() {
		if(!mCachedLocalInstallationTimeComputed) {
			mCachedLocalInstallationTimeComputed = true;
			mCachedNullableLocalInstallationTime = getOwnInstallationTime();
		}
		return null == mCachedNullableLocalInstallationTime ? System.currentTimeMillis() : mCachedNullableLocalInstallationTime;
	}

	@Nullable
	private Long getOwnInstallationTime() {
		long result = ClidUtils.getInstallationTime(mContext.getPackageManager(), mContext.getPackageName(), mInstallationTimeCache);
		if(result < Long.MAX_VALUE) {
			return result;
		} else {
			result = mLocalPreferencesHelper.openPreferences().getInstallTime();
			// Long.MAX_VALUE stands for an unknown installation time
			if(result < Long.MAX_VALUE) {
				return result;
			}
		}

		return null;
	}
}
