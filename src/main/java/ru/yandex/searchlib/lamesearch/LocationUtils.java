/*
 * Builds the search and homepage URIs the library opens, tagging each with the active clid and
 * app=lib, and for searches also a UUID, informer state and request method. getSearchUrl chooses
 * between two shapes. When there is a GPS fix from the last 10 seconds, the plain search URL gets
 * an ll latitude,longitude parameter. Otherwise getLBSUrl gathers cell, Wi-Fi and local IP data
 * into a small query string, Base64-encodes it as geolocation and nests the plain search URL
 * inside an LBS URL. The append helpers write onto a shared Uri.Builder and return whether they
 * added anything, and permission checks plus SecurityException catches make a source with no
 * permission drop out instead of failing the search.
 */
package ru.yandex.searchlib.lamesearch;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.startup.StartupHelper;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.StringUtils;
import ru.yandex.searchlib.util.Utils;

public class LocationUtils {

    private static final String TAG = "SearchLib:LocationUtils";

    /**
     * Query parameter names; cellid, wifi and ip are also written as values into usedb, to list
     * which sources went into the LBS payload.
     */
    private static final String KEY_LAT_LON = "ll";
    private static final String KEY_IP = "ip";
    private static final String KEY_WIFI = "wifi";
    private static final String KEY_APP = "app";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_CLID = "clid";
    private static final String KEY_CELL_ID = "cellid";
    private static final String KEY_VERSION = "version";
    private static final String KEY_REQ_METHOD = "reqmethod";
    private static final String KEY_USEDB = "usedb";
    private static final String KEY_VOICE_QUERY = "qvoice";
    private static final String KEY_TEXT = "text";
    private static final String KEY_GEOLOCATION = "geolocation";
    private static final String KEY_URL = "url";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_EXPERIMENT = "bar_exp";

    private static final String VALUE_LIB = "lib";

    /**
     * Request kinds that appendType turns into the reqmethod values history, input and suggest;
     * any other int falls back to suggest.
     */
    public static final int TYPE_HISTORY = 0;
    public static final int TYPE_INPUT = 1;
    public static final int TYPE_SUGGEST = 2;
    @IntDef({TYPE_HISTORY, TYPE_INPUT, TYPE_SUGGEST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchUrlType {}

    private static final String VALUE_REQ_SUGGEST = "suggest";
    private static final String VALUE_REQ_HISTORY = "history";
    private static final String VALUE_REQ_INPUT = "input";


    @NonNull
    private final Context mContext;
    @NonNull
    private final ClidManager mClidManager;
    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;
    @NonNull
    private final StartupHelper mStartupHelper;
    /**
     * getSystemService can return null, so these three are nullable and every use checks for null
     * first.
     */
    @Nullable
    private final LocationManager mLocationManager;
    @Nullable
    private final TelephonyManager mTelephonyManager;
    @Nullable
    private final WifiManager mWifiManager;

    /**
     * Resolves the location, telephony and Wi-Fi services once here; the rest of the class only
     * reads these fields.
     */
    public LocationUtils(@NonNull Context context, @NonNull ClidManager clidManager,
            @NonNull NotificationPreferencesWrapper notificationPreferences,
            @NonNull StartupHelper startupHelper) {
        mContext = context;
        mClidManager = clidManager;
        mNotificationPreferences = notificationPreferences;
        mStartupHelper = startupHelper;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Homepage URI from the homepage_url resource with the active clid and app=lib appended.
     */
    @NonNull
    public Uri getHomepageUrl() throws InterruptedException {
        return Uri.parse(mContext.getString(R.string.homepage_url)).buildUpon()
                .appendQueryParameter(KEY_CLID, mClidManager.getActiveClid())
                .appendQueryParameter(KEY_APP, VALUE_LIB)
                .build();
    }

    /**
     * Maps the flags to a SearchUrlType, with history taking precedence over input:
     * isFromHistory=true and isInput=true gives TYPE_HISTORY, and both false gives TYPE_SUGGEST.
     * The resulting URI is returned as a string.
     */
    @NonNull
    @Deprecated
    public String getSearchUrl(@NonNull String searchQuery, boolean isVoiceQuery,
                               boolean isFromHistory, boolean isInput) throws InterruptedException {
        @SearchUrlType int type = isFromHistory ? TYPE_HISTORY : isInput ? TYPE_INPUT : TYPE_SUGGEST;
        return getSearchUrl(searchQuery, isVoiceQuery, type).toString();
    }

    /**
     * Adds only cell and Wi-Fi parameters to a caller's builder and ignores whether either was
     * found; unlike the LBS payload it writes no version, usedb or ip.
     */
    public void fillLocationValues(@NonNull Uri.Builder builder) {
        appendTelInfo(builder);
        appendWifiInfo(builder);
    }

    /**
     * Picks the form by the age of the last GPS fix against wall-clock milliseconds. Example: a
     * fix taken 12000 ms ago exceeds 10000, so the LBS URL is built; a fix 4000 ms old gives the
     * GPS URL with ll.
     */
    @NonNull
    public Uri getSearchUrl(@NonNull String searchQuery, boolean isVoiceQuery,
                            @SearchUrlType int type) throws InterruptedException {
        String clid = mClidManager.getActiveClid();
        Location gps = getLastKnownLocation();
        return gps == null || System.currentTimeMillis() - gps.getTime() > 10000 ?
                getLBSUrl(clid, searchQuery, isVoiceQuery, type)
                : getGPSUrl(clid, gps, searchQuery, isVoiceQuery, type);
    }

    @NonNull
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Nullable
    private Location getLastKnownLocation() {
        if (Utils.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && mLocationManager != null) {
            try {
                return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException ignored) {
                Log.e(TAG, "", ignored);
            }
        }
        return null;
    }

    @NonNull
    private Uri.Builder getSearchUriBuilder(@NonNull String searchQuery,
                                            @NonNull String clid, boolean isVoiceQuery)  {
        String searchUrl = mContext.getString(R.string.search_url);
        Uri.Builder builder = Uri.parse(searchUrl).buildUpon()
                .appendQueryParameter(KEY_TEXT, searchQuery)
                .appendQueryParameter(KEY_APP, VALUE_LIB)
                .appendQueryParameter(KEY_APP_VERSION, "427")
                .appendQueryParameter(KEY_CLID, clid);
        appendUuid(builder);
        appendInformerState(builder);
        appendVoiceQuery(builder, isVoiceQuery);
        return builder;
    }

    @NonNull
    private Uri getGPSUrl(@NonNull String clid,
                          @NonNull Location gps, @NonNull String searchQuery,
                          boolean isVoiceQuery, @SearchUrlType int type)  {
        Uri.Builder builder = getSearchUriBuilder(searchQuery, clid, isVoiceQuery);
        appendGpsInfo(builder, gps);
        appendType(builder, type);
        appendVoiceQuery(builder, isVoiceQuery);
        return builder.build();
    }

    @NonNull
    private Uri getLBSUrl(@NonNull String clid, @NonNull String searchQuery,
                          boolean isVoiceQuery, @SearchUrlType int type) {
        String lbsLocation = getLbsLocationPart(isVoiceQuery, type);
        if (lbsLocation == null) {
            return getSearchUriBuilder(searchQuery, clid, isVoiceQuery).build();
        }

        String geolocation;
        try {
            geolocation = Base64.encodeToString(lbsLocation.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "", e);
            return getSearchUriBuilder(searchQuery, clid, isVoiceQuery).build();
        }

        String searchUrlLbs = mContext.getString(R.string.search_url_lbs);
        Uri.Builder builder = Uri.parse(searchUrlLbs).buildUpon()
                .appendQueryParameter(KEY_GEOLOCATION, geolocation)
                .appendQueryParameter(KEY_URL, getSearchUriBuilder(
                        searchQuery, clid, isVoiceQuery).build().toString());
        // uuid and bar_exp go onto the outer URI too, so they appear both there and inside the
        // nested url value.
        appendUuid(builder);
        appendInformerState(builder);
        Uri result = builder.build();
        Log.d(TAG, "LBS URI: " + result);
        return result;
    }

    @Nullable
    private String getLbsLocationPart(boolean isVoiceQuery, @SearchUrlType int type) {
        boolean success = false;
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter(KEY_VERSION, "1");

        // Names of the sources that succeeded, each followed by a comma. Example: cell and IP
        // succeed but Wi-Fi does not, giving "cellid,ip,", which is trimmed below to "cellid,ip".
        StringBuilder usedDB = new StringBuilder();

        if (appendTelInfo(builder)) {
            success = true;
            usedDB.append(KEY_CELL_ID + ",");
        }
        if (appendWifiInfo(builder)) {
            success = true;
            usedDB.append(KEY_WIFI + ",");
        }
        if (appendLocalIpAddress(builder)) {
            success = true;
            usedDB.append(KEY_IP + ",");
        }

        if (!success) {
            return null;
        }

        // When success is true at least one name with its trailing comma is present, so removing
        // the last char strips only that comma.
        usedDB.setLength(usedDB.length() - 1);
        builder.appendQueryParameter(KEY_USEDB, usedDB.toString());

        appendVoiceQuery(builder, isVoiceQuery);
        appendType(builder, type);

        // Parameter order in the result is version, cellid, wifi, ip, usedb, then qvoice and
        // reqmethod, each included only when added.
        String query = builder.build().toString();
        return query.substring(1);
    }

    /**
     * ll is written as latitude,longitude using default double-to-string conversion.
     */
    private void appendGpsInfo(@NonNull Uri.Builder builder, @NonNull Location gps) {
        builder.appendQueryParameter(KEY_LAT_LON,
                gps.getLatitude() + "," + gps.getLongitude());
    }

    private void appendType(@NonNull Uri.Builder builder, @SearchUrlType int type) {
        switch (type) {
            case TYPE_HISTORY:
                builder.appendQueryParameter(KEY_REQ_METHOD, VALUE_REQ_HISTORY);
                break;
            case TYPE_INPUT:
                builder.appendQueryParameter(KEY_REQ_METHOD, VALUE_REQ_INPUT);
                break;
            default:
                builder.appendQueryParameter(KEY_REQ_METHOD, VALUE_REQ_SUGGEST);
        }
    }

    /**
     * @param builder Uri.Builder where wifi params should be appended
     * @return true if wifi info was appended to builder
     */
    private boolean appendWifiInfo(@NonNull Uri.Builder builder) {
        // Wi-Fi data is read only with coarse location permission and Wi-Fi enabled; a null or
        // empty scan list adds nothing and returns false.
        if (Utils.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            try {
                if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                    List<ScanResult> scanResults = mWifiManager.getScanResults();
                    if (scanResults != null && scanResults.size() > 0) {
                        // Builds "BSSID,level;" for each access point, so two results give
                        // "B1,-60;B2,-72;" before the trailing ';' is removed below.
                        StringBuilder wifiRef = new StringBuilder();
                        for (ScanResult scanResult : scanResults) {
                            wifiRef.append(scanResult.BSSID)
                                    .append(",")
                                    .append(scanResult.level)
                                    .append(";");
                        }
                        wifiRef.setLength(wifiRef.length() - 1);
                        builder.appendQueryParameter(KEY_WIFI, wifiRef.toString());
                        return true;
                    }
                }
            } catch (SecurityException ignored) {
                Log.e(TAG, "", ignored);
            }
        }
        return false;
    }

    /**
     * @param builder Uri.Builder where cell info params should be appended
     * @return true if cell info was appended to builder
     */
    private boolean appendTelInfo(@NonNull Uri.Builder builder) {
        // Needs both phone-state and coarse-location permission and a GSM phone type; any other
        // phone type returns false.
        if (Utils.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                && Utils.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            try {
                if (mTelephonyManager != null && mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    String networkOperator = mTelephonyManager.getNetworkOperator();
                    // The operator string is split into the first three chars as mcc and the rest
                    // as mnc, and its length must exceed three so mnc is non-empty. Example:
                    // "12345" gives mcc "123" and mnc "45".
                    if (networkOperator != null && networkOperator.length() > 3) {
                        String mcc = encode(networkOperator.substring(0, 3));
                        String mnc = encode(networkOperator.substring(3));
                        CellLocation cellLocation = mTelephonyManager.getCellLocation();
                        if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
                            GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
                            int cid = gsmLocation.getCid();
                            int lac = gsmLocation.getLac();
                            // -1 marks an unknown cell id or area code, so cellid is written only
                            // when both are known; mcc, mnc, cid and lac are combined through
                            // StringUtils.join with a comma separator.
                            if (cid != -1 && lac != -1) {
                                builder.appendQueryParameter(KEY_CELL_ID, StringUtils.join(",", mcc, mnc, cid, lac));
                                return true;
                            }
                        }
                    }
                }
            } catch (SecurityException ignored) {
                Log.e(TAG, "", ignored);
            }
        }
        return false;
    }

    /**
     * @param builder Uri.Builder where ip param should be appended
     * @return true if ip was appended to builder
     */
    private boolean appendLocalIpAddress(@NonNull Uri.Builder builder) {
        // Adds the address from getLocalIpAddress when one is found and reports whether it did.
        String localIpAddress = getLocalIpAddress();
        if (localIpAddress != null) {
            builder.appendQueryParameter(KEY_IP, localIpAddress);
            return true;
        } else {
            return false;
        }
    }

    /**
     * qvoice=1 is added only for voice queries; text queries carry no qvoice parameter.
     */
    private void appendVoiceQuery(@NonNull Uri.Builder builder, boolean isVoiceQuery) {
        if (isVoiceQuery) {
            builder.appendQueryParameter(KEY_VOICE_QUERY, "1");
        }
    }

    /**
     * uuid is omitted while StartupHelper has none, whether null or empty.
     */
    private void appendUuid(@NonNull Uri.Builder builder) {
        String uuid = mStartupHelper.getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            builder.appendQueryParameter(KEY_UUID, uuid);
        }
    }

    /**
     * bar_exp is always added, holding whatever state string the preferences wrapper returns.
     */
    private void appendInformerState(@NonNull Uri.Builder builder) {
        builder.appendQueryParameter(KEY_EXPERIMENT,
                mNotificationPreferences.getInformersStateString());
    }

    /**
     * Walks network interfaces in enumeration order and returns the text form of the first
     * non-loopback address, which may be IPv4 or IPv6. Returns null when every address is loopback
     * or the enumeration throws SocketException.
     */
    @Nullable
    @VisibleForTesting
    String getLocalIpAddress() {
        try {
            for (final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                 interfaces.hasMoreElements();) {
                final NetworkInterface cur = interfaces.nextElement();

                for (final Enumeration<InetAddress> addrs = cur.getInetAddresses(); addrs.hasMoreElements();) {
                    final InetAddress inetAddress = addrs.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "", e);
        }
        return null;
    }
}
