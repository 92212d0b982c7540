/*
 * Shows the app's settings screen and offers static accessors that other code uses to read and
 * write the same default SharedPreferences, with defaults taken from DownloadService. On creation
 * the fragment inflates the XML and attaches itself to every leaf preference, so edits are checked
 * in onPreferenceChange before they are stored. While resumed it also listens for stored changes,
 * so it can refresh summaries and reapply the DownloadService session when the port or a rate
 * limit changes. Clicks are routed to handlers, and a save path picked in SelectSavePathActivity
 * comes back through onActivityResult under request code 3.
 */
package com.obsatec.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.obsatec.android.R;
import com.obsatec.android.activity.DialogActivity;
import com.obsatec.android.activity.SelectSavePathActivity;
import com.obsatec.android.dialogs.IDialogHelper;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.utils.Utils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import ru.yandex.searchlib.lamesearch.MainSettingsActivity;

/**
 * Implements two listeners: OnPreferenceChangeListener vets a value before it is stored, and
 * OnSharedPreferenceChangeListener reacts after it is stored.
 */
public class PreferencesFragment  extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    public static final  String TAG                               = "PreferencesFragment";
    private static final String KEY_SAVE_PATH                     = "preferences_torrent_save_path";
    private static final String KEY_AUTOSTART                     = "preferences_auto_start";
    private static final String KEY_UPNP                          = "preferences_upnp";
    private static final String KEY_LSD                           = "preferences_lsd";
    private static final String KEY_NATPMP                        = "preferences_natpmp";
    private static final String KEY_ONLY_WIFI                     = "preferences_only_on_wifi";
    private static final String KEY_ONLY_AC                       = "preferences_only_on_ac";
    private static final String KEY_STOP_ON_BATTER_LOW            = "preferences_stop_on_battery_low";
    private static final String KEY_LISTEN_PORT                   = "preferences_listen_port";
    private static final String KEY_DOWNLOAD_LIMIT                = "preferences_download_limit";
    private static final String KEY_UPLOAD_LIMIT                  = "preferences_upload_limit";
    private static final String KEY_SHOW_NOTIFICATION             = "preferences_show_notification";
    private static final String KEY_NOTIFICATIONS_SOUND           = "preferences_notifications_sound";
    private static final String KEY_LICENSE                       = "preferences_libtorrent_license";
    public static final String KEY_YANDEX                        = "preferences.yandex.bar";
    private static final String PREF_DAILY_KEY = "preference.daily.ad.key";



    /**
     * Process-wide cache of Utils2.getDefaultSavePath, filled on the first getTorrentSavePath call
     * that finds no stored path; if Utils2 returns null it stays null and is asked again on the
     * next such call.
     */
    private static String mDefaultSavePath = null;

    /**
     * Set only when the host context implements IDialogHelper, and cleared in onDetach so the
     * detached host is not kept.
     */
    private IDialogHelper dialogHelper;


    public static PreferencesFragment newInstance() {
        return new PreferencesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDialogHelper) {
            dialogHelper = (IDialogHelper) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        dialogHelper = null;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.fragment_preferences);

        // The sound option only makes sense with notifications on, so its enabled state starts
        // from the stored notification flag; onPreferenceChange keeps it in step afterwards.
        findPreference(KEY_NOTIFICATIONS_SOUND).setEnabled(
                isNotificationsEnabled(getContext())
        );

        // Collects every leaf preference, including ones nested in categories, so validation in
        // onPreferenceChange covers all of them.
        final ArrayList<Preference> allPrefs = new ArrayList<>();
        getPreferenceList(getPreferenceScreen(), allPrefs);
        for (Preference preference : allPrefs) {
            preference.setOnPreferenceChangeListener(this);
        }

    }

    /**
     * Recursively flattens the tree: only categories and screens are descended into, and anything
     * else is added as a leaf. For example, screen > category > [port, limit] yields [port,
     * limit].
     */
    private void getPreferenceList(Preference preference, ArrayList<Preference> list) {

        if (preference instanceof PreferenceCategory || preference instanceof PreferenceScreen) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                getPreferenceList(preferenceGroup.getPreference(i), list);
            }
        } else {
            list.add(preference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 3: {
                // A cancelled picker or a missing intent leaves the stored path unchanged;
                // otherwise the "path" extra is stored as is.
                if( resultCode == Activity.RESULT_OK && data != null) {
                    final String path = data.getStringExtra("path");
                    setTorrentSavePath(getContext(), path);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so summaries and the session react to stored
        // changes only while the screen is visible; reloadSummaries catches up on anything that
        // changed while it was paused.
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
        reloadSummaries();

    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        PreferenceScreen ps = getPreferenceScreen();
        // Other code writes keys that have no preference on this screen, such as the ad-day key,
        // so the lookup can return null.
        Preference pref = ps.findPreference(key);
        if (pref != null) {
            updateSummary(pref);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        // Handles only the keys listed here; every click still reaches super so the library's
        // default handling, such as opening an edit dialog, also runs.
        switch (preference.getKey()) {
            case KEY_SAVE_PATH: {
                prefSavePathClickHandler();
                break;
            }
            case KEY_LICENSE: {
                prefLicenseClickHandler();
                break;
            }
            case KEY_YANDEX: {
                prefYandexBarClickHandler();
                break;
            }
            case "preferences_version": {
                Utils.showVersionInfo(getContext());
                break;
            }
            case "preferences_feedback": {
                Utils.sendFeedback(getContext());
                break;
            }
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Starts as true so keys without a rule are accepted; returning false rejects the edit and
        // nothing is stored.
        boolean result = true;
        switch (preference.getKey()) {
            case KEY_LISTEN_PORT: {
                result = validatePreference(true, newValue);
                break;
            }
            case KEY_UPLOAD_LIMIT:
            case KEY_DOWNLOAD_LIMIT:{
                result = validatePreference(false, newValue);
                break;
            }
            case KEY_SHOW_NOTIFICATION:{
                if( newValue instanceof Boolean){
                    Preference notificationSound = findPreference(KEY_NOTIFICATIONS_SOUND);
                    // The new value is not stored yet when this runs, so the sound option is
                    // toggled from newValue rather than read back from preferences.
                    notificationSound.setEnabled((Boolean) newValue);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Accepts only a non-null value whose text parses as an int of zero or more, with 65535 as an
     * upper bound only when isPort is true. For example, "70000" fails as a port but passes as a
     * limit, and "-1" or "abc" fail both checks.
     */
    private boolean validatePreference(boolean isPort, Object value){
        boolean result = false;
        if( value != null) {
            String newPort = value.toString();
            try{
                int port = Integer.parseInt(newPort);
                if (port >= 0 && (!isPort || port <= 0xFFFF )){
                    result = true;
                }
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Iterates only the screen's direct children; preferences inside categories get their
     * summaries updated through onSharedPreferenceChanged.
     */
    private void reloadSummaries() {

        PreferenceScreen ps = getPreferenceScreen();
        for (int i = 0; i < ps.getPreferenceCount(); i++) {
            Preference pref = ps.getPreference(i);
            updateSummary(pref);
        }
    }

    private void updateSummary(Preference pref) {
        // For the port and both limits, DownloadService.SetSession runs first so the running
        // session picks up the stored values, and then the summary is refreshed. Because
        // reloadSummaries also comes here, the session can be reapplied on every resume.
        switch (pref.getKey()) {
            case KEY_LISTEN_PORT:
            case KEY_UPLOAD_LIMIT:
            case KEY_DOWNLOAD_LIMIT: {
                DownloadService.SetSession(getContext());
            }
            // falls through to refresh the summary
            case KEY_SAVE_PATH: {
                updateEditTextPrefSummary(pref);
                break;
            }
        }
    }

    private void updateEditTextPrefSummary(Preference pref) {
        // An edit-text preference shows a label followed by its current text. Any other preference
        // that reaches here, the save path, shows the resolved path, which can differ from the
        // stored value when the stored directory no longer exists.
        if (pref instanceof EditTextPreference) {

            pref.setSummary(
                    getString(R.string.summary_edittext_current) + ": " +
                            ((EditTextPreference) pref).getText());
        } else {
            pref.setSummary(getTorrentSavePath(getContext()));
        }
    }

    private void prefYandexBarClickHandler() {

        final Intent intent = new Intent(getContext(), MainSettingsActivity.class);
        startActivity(intent);
    }

    private void prefLicenseClickHandler() {
        DialogActivity.show(getContext(), R.string.preferences_libtorrent_license);
    }

    private void prefSavePathClickHandler() {
        // Opens the picker at the current resolved path; the chosen path comes back in
        // onActivityResult.
        SelectSavePathActivity.show(this, getTorrentSavePath(getContext()));
    }


    /**
     *  set torrent save path value
     *
     *  Use this method to apply selected path for torrents savings
     *
     * @param pathname  absolute path for directory where torrents will be saved
     */
    public static void setTorrentSavePath(Context context, String pathname) {
        // Writes asynchronously via apply and does no existence check; getTorrentSavePath checks
        // the path when it is read.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(KEY_SAVE_PATH, pathname).apply();
    }

    /**
     * get torrent save path value
     *
     * Use this method to get current save path from preferences
     *
     * @param context   valid context instance
     * @return string   absolute path to directory where torrents will be saved now
     */

    public static String getTorrentSavePath(Context context) {


        // A stored path is used only while that directory exists, and otherwise the downloads
        // folder is used. With no stored path, the cached Utils2 default is used, or the downloads
        // folder if that is null. For example, a stored path whose folder was deleted resolves to
        // DownloadService.getDownloadsFolderPath().
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String defaultPath = DownloadService.getDownloadsFolderPath();

        String result = defaultPath;

        if (prefs.contains(KEY_SAVE_PATH)) {
            result = prefs.getString(KEY_SAVE_PATH, defaultPath);

            // we should check whether selected path still exists or not
            // if not, we will return the downloads folder path by default
            File f = new File(result);
            if (!f.exists()) {
                result = defaultPath;
            }

        } else {


            if (mDefaultSavePath == null) {
                mDefaultSavePath = Utils2.getDefaultSavePath(context);
            }

            if (mDefaultSavePath != null) {
                defaultPath = mDefaultSavePath;
            }

            // read again, with new default value
            result = prefs.getString(KEY_SAVE_PATH, defaultPath);

        }

        return result;
    }




    public static boolean isAutostartEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each boolean getter falls back to the matching DownloadService constant when the key was
        // never stored.
        return  prefs.getBoolean(KEY_AUTOSTART, DownloadService.AutostartWithSystem);
    }

    public static boolean isOnWifi(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_ONLY_WIFI, DownloadService.OnlyOnWIFI);
    }

    public static void setOnWifi(Context context, boolean value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(KEY_ONLY_WIFI, value).apply();
    }

    public static boolean isStopOnBatteryLow(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when unset, unlike the getters above that use DownloadService defaults.
        return  prefs.getBoolean(KEY_STOP_ON_BATTER_LOW, true);
    }

    public static boolean isOnCharge(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_ONLY_AC, DownloadService.OnlyOnAC);
    }

    public static void setOnCharge(Context context, boolean value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(KEY_ONLY_AC, value).apply();
    }

    public static boolean isNotificationsEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_SHOW_NOTIFICATION, DownloadService.ShowNotifications);
    }

    public static boolean isNotificationsSoundsEnabled(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_NOTIFICATIONS_SOUND, true);
    }

    public static boolean isUpnpEnabled(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_UPNP, DownloadService.UPNP);
    }

    public static boolean isLsdEnabled(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_LSD, DownloadService.LSD);
    }

    public static boolean isNatpmpEnabled(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_NATPMP, DownloadService.NATPMP);
    }

    public static int getListenPort(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a string by an edit-text preference, so an unset key ("" here) or non-numeric
        // text throws NumberFormatException and leaves the DownloadService default. No range check
        // is done here; the 0–65535 check happens only in validatePreference.
        int res = DownloadService.ListenPort;
        try{
            res = Integer.parseInt(prefs.getString(KEY_LISTEN_PORT, ""));
        }catch (NumberFormatException ignored){
        }
        return res;
    }

    public static int getUploadLimit(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same parsing and fallback as getListenPort, using DownloadService.UploadLimit as the
        // default.
        int res = DownloadService.UploadLimit;
        try{
            res = Integer.parseInt(prefs.getString(KEY_UPLOAD_LIMIT, ""));
        } catch (NumberFormatException ignored) {
        }
        return res;
    }

    public static int getDownloadLimit(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same parsing and fallback as getListenPort, using DownloadService.DownloadLimit as the
        // default.
        int res = DownloadService.DownloadLimit;
        try {
            res = Integer.parseInt(prefs.getString(KEY_DOWNLOAD_LIMIT, ""));
        }catch (NumberFormatException ignored){
        }
        return res;
    }

    /**
     * Returns false only when the stored day of month equals today's, and the -1 default never
     * matches. Only the day of month is compared, so a mark saved on the 5th of one month also
     * returns false on the 5th of the next.
     */
    public static boolean checkAdDay(Context context){
        boolean result = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int savedDate = prefs.getInt(PREF_DAILY_KEY, -1);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if( savedDate == today){
            result = false;
        }
        return result;
    }

    public static void updateAdDay(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores only the day of month, which checkAdDay compares against; apply writes
        // asynchronously.
        prefs.edit().putInt(PREF_DAILY_KEY,
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).apply();

    }

}
