/*
 * Shows the app's settings screen from an XML resource and also offers static getters and setters
 * that other code uses to read and write the same default SharedPreferences. While the screen is
 * resumed it listens for preference changes; each change refreshes the matching summary, may call
 * MediaGetDownloadService.SetSession or SetSessionOptions, and sends an analytics event. Every
 * getter falls back to a default held in MediaGetDownloadService, and the numeric getters write
 * that default back when the stored text cannot be parsed. Clicks on the save-path and license
 * entries open dialogs through the host activity, and a chosen save path comes back through
 * setSavePath.
 */
package com.obsatec.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.preference.PreferenceFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.obsatec.android.dialogs.IDialogHelper;
import com.obsatec.android.dialogs.LibtorrentLicense;
import com.obsatec.android.dialogs.SelectSavePathDialog;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.utils.IOnTorrentSavePathSelectedListener;

/**
 * Acts as its own change listener and as the save-path callback, so both preference edits and
 * dialog results go through the same stored keys.
 */
public final class MediaGetPreferences extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, IOnTorrentSavePathSelectedListener
{

	public static final String TAG = "MediaGetPreferences";

	/**
	 * Each KEY_ string must equal a key declared in R.xml.media_get_preferences, since both the
	 * change switch and the summary switch compare against these.
	 */
	public static final String KEY_AUTOSTART = "preferences_auto_start";
	public static final String KEY_ONLY_WIFI = "preferences_only_on_wifi";
	public static final String KEY_ONLY_AC = "preferences_only_on_ac";
	public static final String KEY_SHOW_NOTIFICATION = "preferences_show_notification";
	public static final String KEY_TORRENT_SAVE_PATH = "preferences_torrent_save_path";
	public static final String KEY_LIBTORRENT_LICENSE = "preferences_libtorrent_license";
	public static final String KEY_UPLOAD_LIMIT = "preferences_upload_limit";
	public static final String KEY_DOWNLOAD_LIMIT = "preferences_download_limit";
	public static final String KEY_LISTEN_PORT = "preferences_listen_port";
	public static final String KEY_UPNP = "preferences_upnp";
	public static final String KEY_LSD = "preferences_lsd";
	public static final String KEY_NATPMP = "preferences_natpmp";
	public static final String KEY_VERSION = "preferences_version";
	
	public static final String KEY_INIT = "preferences_initialization";

	public static final String PREF_DAILY_KEY = "preference.daily.ad.key";

	public static PreferenceFragment newInstance()
	{
		return new MediaGetPreferences();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // The preference tree built here is what InitSummaries walks and what findPreference
        // searches.
        addPreferencesFromResource(R.xml.media_get_preferences);
	}
	
	@Override
    public void onResume() 
	{
		super.onResume();
		MediaGetActivity.setCurrentMenuItem(2);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		// Registered only while resumed, so edits made while the screen is hidden send no event
		// and update no summary.
		sharedPref.registerOnSharedPreferenceChangeListener(this);
		// Summaries are rebuilt on every resume, which picks up values changed elsewhere through
		// the static setters.
		InitSummaries(getPreferenceScreen());
    }
	
    @Override
    public void onPause() 
    {
        super.onPause();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
        		getActivity().getApplicationContext());
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// The cast requires the host activity to be a MediaGetActivity.
		Tracker tracker = ((MediaGetActivity)getActivity()).getGATracker();
		HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder();
		hb.setCategory("Settings_Actions");
    	// A key not listed below still reaches tracker.send, with only the category set.
    	switch(key)
    	{
    	case KEY_AUTOSTART:
    		hb.setAction("Set_Autostart");
    		hb.setLabel(sharedPreferences.getBoolean(KEY_AUTOSTART, MediaGetDownloadService.AutostartWithSystem) ? "on" : "off");
    		break;
    	case KEY_ONLY_WIFI:
    		hb.setAction("Set_Only_Wi-Fi");
    		hb.setLabel(sharedPreferences.getBoolean(KEY_ONLY_WIFI, MediaGetDownloadService.OnlyOnWIFI) ? "on" : "off");
    		break;
    	case KEY_ONLY_AC:
    		hb.setAction("Set_Only_Charge");
    		hb.setLabel(sharedPreferences.getBoolean(KEY_ONLY_AC, MediaGetDownloadService.OnlyOnAC) ? "on" : "off");
    		break;
    	case KEY_SHOW_NOTIFICATION:
    		hb.setAction("Set_Notifications");
    		hb.setLabel(sharedPreferences.getBoolean(KEY_SHOW_NOTIFICATION, MediaGetDownloadService.ShowNotifications) ? "on" : "off");
    		break;
    	case KEY_TORRENT_SAVE_PATH:
    		// Refreshing the summary before logging means the label read next is the path just
    		// stored.
    		SetSummary(findPreference(key));
    		hb.setAction("Set_Save_Path");
    		hb.setLabel(sharedPreferences.getString(KEY_TORRENT_SAVE_PATH, GetTorrentSavePath()));
    		break;
    	case KEY_LISTEN_PORT:
    		SetSummary(findPreference(key));
    		// Port and limit changes go to SetSession, while the UPnP, LSD and NAT-PMP switches
    		// below go to SetSessionOptions.
    		MediaGetDownloadService.SetSession(getActivity());
    		hb.setAction("Set_Listen_Port");
    		hb.setLabel(sharedPreferences.getString(KEY_LISTEN_PORT, String.valueOf(MediaGetDownloadService.ListenPort)));
    		break;
    	case KEY_UPLOAD_LIMIT:
    		SetSummary(findPreference(key));
    		MediaGetDownloadService.SetSession(getActivity());
    		hb.setAction("Set_Upload_Limit");
    		hb.setLabel(sharedPreferences.getString(KEY_UPLOAD_LIMIT, String.valueOf(MediaGetDownloadService.UploadLimit)));
    		break;
    	case KEY_DOWNLOAD_LIMIT:
    		SetSummary(findPreference(key));
    		MediaGetDownloadService.SetSession(getActivity());
    		hb.setAction("Set_Download_Limit");
    		hb.setLabel(sharedPreferences.getString(KEY_DOWNLOAD_LIMIT, String.valueOf(MediaGetDownloadService.DownloadLimit)));
    		break;
    	case KEY_UPNP:
    		MediaGetDownloadService.SetSessionOptions(getActivity());
    		hb.setAction("Set_UPnP");
    		hb.setLabel(sharedPreferences.getBoolean(KEY_UPNP, MediaGetDownloadService.ShowNotifications) ? "on" : "off");
    		break;
    	case KEY_LSD:
    		MediaGetDownloadService.SetSessionOptions(getActivity());
    		hb.setAction("Set_Local_Peers");
    		hb.setLabel(sharedPreferences.getBoolean(KEY_LSD, MediaGetDownloadService.ShowNotifications) ? "on" : "off");
    		break;
    	case KEY_NATPMP:
    		MediaGetDownloadService.SetSessionOptions(getActivity());
    		hb.setAction("Set_NAT_PMP");
    		hb.setLabel(sharedPreferences.getBoolean(KEY_NATPMP, MediaGetDownloadService.ShowNotifications) ? "on" : "off");
    		break;
    	}
    	tracker.send(hb.build());
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference preference) 
	{
		switch(preference.getKey())
		{
			case KEY_TORRENT_SAVE_PATH:
				// Passes the same text as TAG to the dialog.
				showDialog(SelectSavePathDialog.newInstance("MediaGetPreferences"), "SelectSavePathDialog");
				break;
			
			case KEY_LIBTORRENT_LICENSE:
				showDialog(LibtorrentLicense.newInstance(), "LibtorrentLicense");
				break;
		}
		// Runs after the dialog is requested, so the default click handling still applies to these
		// entries.
		return super.onPreferenceTreeClick(prefScreen, preference);
	}
	
	/**
	 * Shows nothing when the host activity does not implement IDialogHelper.
	 */
	private void showDialog(DialogFragment df, String tag)
	{
		Activity act = getActivity();
		
		if ( act instanceof IDialogHelper)
		{
			((IDialogHelper) act).showDialog(df, tag);
		}
	}
	
	/**
	 * Fills in the summaries of the preferences in the given group.
	 */
	private void InitSummaries(PreferenceGroup pg) 
	{
        // Only direct children are visited; a nested group is passed to SetSummary as one
        // preference, and its children are not visited.
        for (int i = 0; i < pg.getPreferenceCount(); i++)
        {
            Preference p = pg.getPreference(i);
            
            SetSummary(p);
        }
	}
	
	
	
	private void SetSummary(Preference pref)
	{
    	// findPreference returns null when the key is not on this screen, so a null argument is
    	// ignored.
    	if (pref != null)
    	{
			switch(pref.getKey())
			{
			case KEY_UPLOAD_LIMIT:
				// The casts rely on the XML declaring the limit and port entries as
				// EditTextPreference.
				EditTextPreference upLimitPref = (EditTextPreference) pref;
				// Goes through GetUploadLimit, so the summary shows the parsed number or, for
				// unparsable text, the default that was just written back.
				upLimitPref.setSummary(getString(R.string.summary_edittext_current_zerro)+": "+String.valueOf(GetUploadLimit(getActivity())));    	
            	break;
           	case KEY_DOWNLOAD_LIMIT:
           		EditTextPreference downLimitPref = (EditTextPreference) pref;
           		downLimitPref.setSummary(getString(R.string.summary_edittext_current_zerro)+": "+String.valueOf(GetDownloadLimit(getActivity())));    	           		
           		break;
           	case KEY_TORRENT_SAVE_PATH:
           		Preference savePathpref = pref;
           		// Shows the stored path, or the downloads folder when none is stored.
           		savePathpref.setSummary(GetTorrentSavePath());
           		break;
           	case KEY_VERSION:
           		Preference versionPref = pref;
           		versionPref.setSummary(getAppVersion(getActivity()));
           		break;
           	case KEY_LISTEN_PORT:
           		EditTextPreference listenPortPref = (EditTextPreference) pref;
           		listenPortPref.setSummary(getString(R.string.summary_edittext_current_zerro)+": "+String.valueOf(GetListenPort(getActivity())));
           		
           		break;
             }
		}
	}
	
	
	/**
	 * AutostartWithSystem
	 */
	public static boolean GetAutostart(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(KEY_AUTOSTART, MediaGetDownloadService.AutostartWithSystem);
	}
	
	/**
	 * OnlyOnWIFI
	 */
	public static boolean GetOnlyOnWIFI(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(KEY_ONLY_WIFI, MediaGetDownloadService.OnlyOnWIFI);
	}
	
	/**
	 * OnlyOnAC
	 */
	public static boolean GetOnlyOnAC(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(KEY_ONLY_AC, MediaGetDownloadService.OnlyOnAC);
	}
	
	/**
	 * ShowNotifications
	 */
	public static boolean GetShowNotifications(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(KEY_SHOW_NOTIFICATION, MediaGetDownloadService.ShowNotifications);
	}
	
	/**
	 * UploadLimit; an unparsable stored value is reset to the default.
	 */
	public static int GetUploadLimit(Context context)
	{
		// Starts at the default so that a failed parse returns it unchanged.
		int UploadLimitVal=0;
		UploadLimitVal = MediaGetDownloadService.UploadLimit;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String UploadLimit = sharedPref.getString(KEY_UPLOAD_LIMIT, String.valueOf(MediaGetDownloadService.UploadLimit));
		try 
		{
			UploadLimitVal = Integer.parseInt(UploadLimit);		
		}
		catch(Exception err)
		{
			// Writing the default back means the next read parses, e.g. stored "abc" returns
			// UploadLimit and stores its text; if this screen is registered, the commit also
			// triggers onSharedPreferenceChanged.
			SetUploadLimit(context, String.valueOf(MediaGetDownloadService.UploadLimit));
		}	
		return UploadLimitVal;
	}
	
	/**
	 * ListenPort; an unparsable or negative stored value is reset to the default.
	 */
	public static int GetListenPort(Context context)
	{
		int ListenPortVal=0;
		ListenPortVal = MediaGetDownloadService.ListenPort;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String ListenPort = sharedPref.getString(KEY_LISTEN_PORT, String.valueOf(MediaGetDownloadService.ListenPort));
		try 
		{
			ListenPortVal = Integer.parseInt(ListenPort);		
		}
		catch(Exception err)
		{
			SetListenPort(context, String.valueOf(MediaGetDownloadService.ListenPort));
		}	
		// A parsed value below zero is also replaced, e.g. "-5" stores and returns ListenPort;
		// zero passes through.
		if (ListenPortVal<0)
		{
			SetListenPort(context, String.valueOf(MediaGetDownloadService.ListenPort));
			ListenPortVal = MediaGetDownloadService.ListenPort;
		}
		return ListenPortVal;
	}
	
	/**
	 * DownloadLimit; an unparsable stored value is reset to the default.
	 */
	public static int GetDownloadLimit(Context context)
	{
		int DownloadLimitVal=0;
		DownloadLimitVal = MediaGetDownloadService.DownloadLimit;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String DownloadLimit = sharedPref.getString(KEY_DOWNLOAD_LIMIT, String.valueOf(MediaGetDownloadService.DownloadLimit));
		try 
		{
			DownloadLimitVal = Integer.parseInt(DownloadLimit);		
		}
		catch(Exception err)
		{
			// Unlike the port, a negative parsed limit is returned as is.
			SetDownloadLimit(context, String.valueOf(MediaGetDownloadService.DownloadLimit));
		}	
		return DownloadLimitVal;
	}
	
	/**
	 * UPNP
	 */
	public static boolean GetUPNP(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(KEY_UPNP, MediaGetDownloadService.UPNP);
	}
	
	/**
	 * LSD
	 */
	public static boolean GetLSD(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(KEY_LSD, MediaGetDownloadService.LSD);
	}
	
	/**
	 * NATPMP
	 */
	public static boolean GetNATPMP(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(KEY_NATPMP, MediaGetDownloadService.NATPMP);
	}
	
	
	/**
	 * Save Path
	 */
	public static String GetTorrentSavePath()
	{
		// Uses the application context, which lets this getter take no Context and be called from
		// SetTorrentSavePath.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MediaGetApplication.getAppContext());
		return sharedPref.getString(KEY_TORRENT_SAVE_PATH, MediaGetDownloadService.getDownloadsFolderPath());
	}
	
	/**
	 * Returns the app's version name, or "0" if it can't be read.
	 */
	public static String getAppVersion(Context context)
	{
		// Stays "0" when the package lookup throws, since the exception is swallowed.
		String versionName = "0";
		
		try 
    	{
	    	PackageInfo pInfo; 
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
    	} 
    	catch (Exception e)		{}	
		return versionName;
	}
	
	/**
     * Set ListenPort
     */
    public static void SetListenPort(Context context, String listenPort)
    {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor sharedPrefEditor = sharedPref.edit();
		// Only null falls to the default here, because any non-null string has a length of at
		// least zero; an empty string is stored, and GetListenPort then fails to parse it and
		// resets it.
		if(listenPort!=null && listenPort.length()>= 0)
		{
			sharedPrefEditor.putString(KEY_LISTEN_PORT, listenPort);
		}
		else
		{
			sharedPrefEditor.putString(KEY_LISTEN_PORT, Integer.toString(MediaGetDownloadService.ListenPort));
		}
		// commit writes synchronously, so a following getter sees the new value.
		sharedPrefEditor.commit();   	
    }
    
    /**
     * Set UploadLimit
     */
    public static void SetUploadLimit(Context context, String uploadLimit)
    {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor sharedPrefEditor = sharedPref.edit();
		// As with the port, an empty string is kept and later reset by GetUploadLimit when it
		// fails to parse.
		if(uploadLimit!=null && uploadLimit.length()>= 0)
		{
			sharedPrefEditor.putString(KEY_UPLOAD_LIMIT, uploadLimit);
		}
		else
		{
			sharedPrefEditor.putString(KEY_UPLOAD_LIMIT, Integer.toString(MediaGetDownloadService.UploadLimit));
		}
		sharedPrefEditor.commit();   	
    }
    
    /**
     * Set DownloadLimit
     */
    public static void SetDownloadLimit(Context context, String downloadLimit)
    {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor sharedPrefEditor = sharedPref.edit();
		// An empty string is kept here too; GetDownloadLimit resets it to the default on the next
		// read.
		if(downloadLimit!=null && downloadLimit.length()>= 0)
		{
			sharedPrefEditor.putString(KEY_DOWNLOAD_LIMIT, downloadLimit);
		}
		else
		{
			sharedPrefEditor.putString(KEY_DOWNLOAD_LIMIT, Integer.toString(MediaGetDownloadService.DownloadLimit));
		}
		sharedPrefEditor.commit();   	
    }
    
    /**
     * Set TorrentSavePath
     */
    public static void SetTorrentSavePath(String SavePath)
    {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MediaGetApplication.getAppContext());
		Editor sharedPrefEditor = sharedPref.edit();
		// A null path or one shorter than three characters leaves the setting as it was, e.g. "/a"
		// rewrites the current stored path or the downloads folder.
		if(SavePath!=null && SavePath.length()>=3)
		{
			sharedPrefEditor.putString(KEY_TORRENT_SAVE_PATH, SavePath);
		}
		else
		{
			sharedPrefEditor.putString(KEY_TORRENT_SAVE_PATH, GetTorrentSavePath());
		}
		sharedPrefEditor.commit();   
    }

	@Override
	public void setSavePath(String path) 
	{
		// The commit inside SetTorrentSavePath fires onSharedPreferenceChanged when the value
		// changed and this screen is registered, which updates the summary and logs the event.
		SetTorrentSavePath(path);		
	}
}
