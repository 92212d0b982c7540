/*
 * Static helpers for an Android app, with no instance and no shared mutable state: no-op logging,
 * loose conversions of map, JSON and plain object values that return defaults instead of throwing,
 * screen and keyboard helpers, blocking HTTP and file helpers, and date, comparison and string
 * formatting utilities. Typed lookups chain to common converters: map2x and json2x fetch a value
 * and pass it to the matching obj2x, which decides what each Java type becomes. Blocking network
 * methods (requestGet, downloadFileToFile, downloadImage) must run off the main thread.
 * getFileNameFromUrlAsync and setWallpaper run that work on AsyncTask's thread pool and call their
 * listeners on the main thread. downloadFileWithDownloadManager first resolves a file name
 * asynchronously and then queues the download with the system DownloadManager.
 */
package lib.app.store.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lib.app.store.R;

import org.json.JSONObject;

/**
 * Various util functions,
 * which has been gathered over the ages.
 */

public class Utils {
	
	/**
	 * Same value as the platform's layout parameter for filling the parent, so it can be passed
	 * wherever a layout width or height is expected.
	 */
	public static final int MATCH_PARENT = -1;
	/**
	 * Same value as the platform's layout parameter for sizing to content.
	 */
	public static final int WRAP_CONTENT = -2;
	
	/**
	 * A day is 86,400,000 ms, so all three products fit in int arithmetic before being widened to
	 * long.
	 */
	public static final long MILLIS_IN_MINUTE = 60*1000;
	public static final long MILLIS_IN_HOUR = 60*60*1000;
	public static final long MILLIS_IN_DAY = 24*60*60*1000;
	
	private final static String TAG = "AppStoreLib";
	
    // logging is disabled; messages are dropped
    public static void log(String logstring){
	}
    
    // logs a string with tag
    public static void log(String tag, String logstring){
    	// Null messages are dropped before any concatenation. With a null or empty tag the message
    	// is passed on unprefixed; otherwise tag and message are joined by a space. Every path
    	// ends in the single-argument log, whose body is empty, so nothing is written anywhere.
    	if(logstring == null) return;
    	if(tag == null || tag.isEmpty()){
    		log(logstring);
    	}else{
    		log(tag + " " + logstring);
    	}
    }
    	    
    // logs a rect
    public static void logRect(Rect r, String tag){
    	// Prints the edges in the order left, top, right, bottom. A null rect throws here before
    	// the no-op log is reached.
    	String str = "left: " + r.left
			+ ", top: " + r.top
			+ ", right: " + r.right
			+ ", bottom: " + r.bottom;
    	log(tag, str);
    }
    
    // logs a rect
    public static void logRect(RectF r, String tag){
    	// Float edges keep their fraction in the text, for example 1.5, unlike the integer Rect
    	// overload.
    	String str = "left: " + r.left
			+ ", top: " + r.top
			+ ", right: " + r.right
			+ ", bottom: " + r.bottom;
    	log(tag, str);
    }
    
    
	// logging of long strings is disabled
    public static void logLongString(String str){
    }
    
    
	// logs current thread
    public static void logThread(){
		Thread thr = Thread.currentThread();
		// The string is still formatted on every call even though log discards it.
		String str = String.format("Thread id [%d], thread name [%s]", thr.getId(), thr.getName());
		log(str);
    }
    
    
	// logs current thread and main thread
    public static void logThreadAndMainThread(){
		Thread thr = Thread.currentThread();
		// The main thread is taken from the main Looper, so a logged id that matches the current
		// thread's id means the caller is on the UI thread.
		Thread mainThread = Looper.getMainLooper().getThread();
		String str = String.format("Thread id [%d], thread name [%s], Main thread id [%d]", thr.getId(), thr.getName(), mainThread.getId());
		log(str);
    }
	

    // logs a bundle
    public static void logBundle(String tag, Bundle b){
		// Visits every key. A null value is printed as the text "null" instead of calling toString
		// on it. A null bundle throws.
		for (String key: b.keySet()) {
			Object d = b.get(key);
			log("[" + tag + "]  key [" + key + "]  data [" + (d == null ? "null" : d.toString()) + "]");
		}
    }
    
    
    // stack traces are not printed
    public static void printStackTrace(Throwable t){
    }
    
    // creates a UUID
    public static String createUUID(){
    	// Random UUID in its standard 36-character hyphenated text form, used elsewhere here as a
    	// fallback file name.
    	return UUID.randomUUID().toString();
    }
    
    // returns true if string is empty or NULL
    public static boolean isStringEmpty(String s){
    	// Whitespace is not trimmed, so " " counts as non-empty and returns false.
    	if(s == null || s.length() == 0) return true;
    	return false;
    }

	// return true if 2 strings equals
	public static boolean isStringsEquals(String s1, String s2){
		// Two nulls are equal; null against a non-null string is unequal in either argument order.
		if(s1 == null){
			return s2 == null;
		}
		return s1.equals(s2);
	}


	// return true if 2 strings equals (nonCaseSensitive, use only for english languages)
	public static boolean isStringsEqualsNonCaseSensitive(String s1, String s2){
		// Both sides are lowercased with the device's default locale before the same null-aware
		// comparison that isStringsEquals uses.
		if(s1 != null) s1 = s1.toLowerCase();
		if(s2 != null) s2 = s2.toLowerCase();

		if(s1 == null){
			return s2 == null;
		}
		return s1.equals(s2);
	}

	
	// converts DP to pixels
	public static int DPtoPixels(Context context, int iDP){
		// COMPLEX_UNIT_DIP multiplies by the display density, and the result is rounded to the
		// nearest pixel: at density 1.5, 15 dp gives 22.5, which rounds to 23.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iDP, metrics));
	}
	
	
	// converts DP to pixels
	public static float DPtoPixels(Context context, float dpValue){
		// The float overload keeps the fraction, so 15 dp at density 1.5 stays 22.5.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
	}
	
	
	// converts SP to pixels
	public static int SPtoPixels(Context context, int iSPSize){
		// SP scaling applies the user's font size setting as well as density, so the same number
		// can give more pixels than DPtoPixels.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, iSPSize, metrics));
	}


	// converts pixels to DP
	public static float PixelsToDP(Context context, float val){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Divides by density only: 45 px at density 1.5 gives 30 dp. Font scale is not applied, so
		// this does not undo SPtoPixels when fonts are enlarged.
		return val / metrics.density;
	}


	// converts SP to pixels
	public static float SPtoPixels(Context context, float spValue){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Unrounded SP conversion; callers that need whole pixels use the int overload.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
	}
	
	
	// converts double to string
	public static String double2string(double val) {
		// Whole numbers print without ".0": 3.0 gives "3" and 3.5 gives "3.5". For values beyond
		// long range, Math.round saturates, the equality fails and the plain double text is
		// printed, so 1e20 gives "1.0E20". NaN also falls through and prints "NaN".
		if ((double)Math.round(val) == val) {
			return String.valueOf((long)Math.round(val));
		}
		return String.valueOf(val);
	}


	/**
	 * Converts a string into a double.  on any failure it returns 0.
	 * 
	 * Uses Locale-specific formatting.
	 * 
	 * @param str String
	 * @return double
	 */
	public static double string2double(String str) {
		double res;
		try {
			// The locale-independent parse is tried first, so "1.5" always works. A null argument
			// throws here and again in the fallback, ending at 0.
			res = Double.parseDouble(str);
		} catch (Exception e) {
			try {
				//		Uses locale-dependent parsing
				NumberFormat format = NumberFormat.getInstance();
				// NumberFormat.parse reads the longest valid number at the start and ignores the
				// rest. In a locale with a decimal comma, "1,5" gives 1.5, and "12abc" gives 12
				// where parseDouble failed.
				Number number = format.parse(str);
				res = number.doubleValue();
			} catch (Exception e2) {
				res = 0;
			}
		}
		return res;
	}


	
	// return display size
	public static Point getDisplaySize(Context context){
		// The display is queried on every call; nothing is cached, so the result follows the
		// current rotation.
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = new Point();
        // API 13 and later fill the Point through getSize; older versions use the deprecated width
        // and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(displaySize);
        } else {
            //noinspection deprecation
            displaySize.x = display.getWidth();
            //noinspection deprecation
            displaySize.y = display.getHeight();
        }
		return displaySize;
	}


	/**
	 * Return current display width (in pixels) 
	 * @param context
	 * @return int
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context context){
		// Pixel width from getDisplaySize; it swaps with the height when the device rotates.
		Point p = getDisplaySize(context);
		return p.x;
	}
	
	
	/**
	 * Return current display width (in DP) 
	 * @param context
	 * @return float
	 */
	public static float getDisplayWidthInDp(Context context){
		// Pixels divided by density: 1080 px at density 3.0 gives 360 dp.
		Point p = getDisplaySize(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return ((float)p.x) / metrics.density;
	}
	
	
	/**
	 * Get current Display height (in pixels)  
	 * @param context
	 * @return int
	 */
	public static int getDisplayHeight(Context context){
		// Pixel height from the same Point as the width.
		Point p = getDisplaySize(context);
		return p.y;
	}


	/**
	 * Get current Display height (in DP)
	 * @param context
	 * @return float
	 */
	public static float getDisplayHeightInDp(Context context){
		// Same division as the width: 1920 px at density 3.0 gives 640 dp.
		Point p = getDisplaySize(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return ((float)p.y) / metrics.density;
	}
	

	/**
	 * Is application in landscape mode. 
	 */
	public static boolean isLandscape (Context context) {
		// Only the landscape value returns true; portrait, square and undefined orientations all
		// give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * 
	 * @return the minimum value of current display width or heigth
	 */
	public static int getDisplayMin(Context context){
		// The shorter side whatever the rotation: 1080×1920 and 1920×1080 both give 1080.
		Point p = getDisplaySize(context);
		return p.x < p.y ? p.x : p.y;
	}
	
	
	/**
	 * Check if android version >= 3.0
	 * 
	 * @return boolean
	 */
	public static boolean isAndroid3_0() {  // android 3.0 and up
		// API level 11 and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}


	/**
	 * API level 19 and later.
	 */
	public static boolean isAndroid4_4() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	
	/**
	 * API level 21 and later.
	 */
	public static boolean isAndroid5_0() {  // android 5.0 and up
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	
	/**
	 * Set focus on edit text and display a keyboard.
	 * 
	 * @param mActivity
	 * @param et
	 */
	public static void setFocusAndShowKeyboard(Activity mActivity, EditText et){
		// Passes isUserClick as false, so the keyboard is also toggled explicitly.
		setFocusAndShowKeyboard(mActivity, et, false);
	}
	
	
	/**
	 * Set focus on edit text and display a keyboard.
	 * 
	 * @param mActivity
	 * @param et
	 * @param isUserClick
	 */
	public static void setFocusAndShowKeyboard(Activity mActivity, EditText et, boolean isUserClick){
		// Each step needs the one before it: a null EditText, a refused focus request or a null
		// activity end the method silently.
		if (et != null)
			if(et.requestFocus()){
				if(mActivity != null){
				    // The window's soft input mode is set to always visible before any toggle, so
				    // the keyboard also shows when the window regains focus.
				    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				    InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    // For a user click only the mode is set and the explicit toggle is skipped.
				    // Otherwise toggleSoftInput is called with no show flags and HIDE_NOT_ALWAYS
				    // as the hide flag.
				    if(!isUserClick){
				    	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				    }
				}
			}
	}

	public static void hideKeyboard(Activity activity) {

		// A null activity is ignored.
		if(activity == null){
			return;
		}

		View view;

		// The focused view provides the window token needed to hide the keyboard. With nothing
		// focused the method does nothing, not even the mode change.
		view = activity.getCurrentFocus();

		if(view != null) {

			hideKeyboard(activity, view);
		}

	}

	public static void hideKeyboard(Context context, View view) {

		// A null context is ignored.
		if(context == null){
			return;
		}

		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden only when a view supplies a window token. The mode change below
		// still happens when view is null.
		if(view != null){
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// Activity contexts also get ALWAYS_HIDDEN, so the keyboard stays closed when the window
		// regains focus.
		if (context instanceof Activity)	{
			((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}


	}

	
	// calculate hex md5 from string
	public static String md5(String s){
		String res;
		try { 
            // Create MD5 Hash 
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5"); 
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            digest.update(s.getBytes()); 
            byte messageDigest[] = digest.digest(); 
               
            // Create Hex String 
            StringBuilder hexString = new StringBuilder(); 
            for (byte aMessageDigest : messageDigest) { 
                // Masking with 0xFF turns the signed byte into 0..255. Single digits get a leading
                // zero (0x0A gives "a", then "0a"), so the result is always 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) 
                    h = "0" + h; 
                hexString.append(h); 
            }
            
            res = hexString.toString();
		} catch (NoSuchAlgorithmException e) { 
            printStackTrace(e); 
            // A missing algorithm yields "" instead of null.
            res = "";
        }
		return res;
	}
	
	
	// calculate byte[16] md5 from string
	public static byte[] md5byteArray(String s){
		byte[] messageDigest;
		try {
			// Create MD5 Hash 
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5"); 
			// Same default-charset bytes as md5, but the raw 16-byte digest is returned.
			digest.update(s.getBytes()); 
			messageDigest = digest.digest();
		} catch (NoSuchAlgorithmException e) { 
			printStackTrace(e); 
			// null on a missing algorithm, so callers must check before use.
			messageDigest = null;
		}
		return messageDigest;
	}


	/**
	 * shows an alert
	 * 
	 * @param context
	 * @param message
	 */
	public static void showAlert(Context context, String message) {
		// Uses an empty title.
		showAlert(context, "", message);
	}


	/**
	 * shows an alert with custom message
	 *
	 * @param context
	 * @param message
	 */
	public static void showAlert(Context context, String title, String message) {
		// The dialog needs a context that can host a window, such as an Activity. The OK button
		// only cancels the dialog.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int sumthin) {
					dlg.cancel();
				}
			})
			.show();
	}
	
	
	// shows an allert with memory info
	public static void showMemoryInfo(Context context){
		// %,d inserts locale grouping separators, for example 1234567 prints as 1,234,567 in an
		// English locale. Values are bytes.
		String s = String.format("Native Allocated Memory: %,d\n", Debug.getNativeHeapAllocatedSize());
		s += "---------------\n";
		// totalMemory and freeMemory describe the current Java heap; maxMemory is the ceiling the
		// heap may grow to.
		s += String.format("VM Heap Size: %,d\n", Runtime.getRuntime().totalMemory());
		s += String.format("FreeMemory: %,d\n", Runtime.getRuntime().freeMemory());
		s += String.format("Max VM Heap Size: %,d\n", Runtime.getRuntime().maxMemory());
		showAlert(context, "Memory", s);
	}
	
	
	// returns RAM in bytes
	@SuppressWarnings("deprecation")
	public static long getPhoneRam(Context context){
		long res = 0;
		// totalMem is read only from API 16; older versions return 0, so 0 means unknown.
		if(Build.VERSION.SDK_INT >= 16){
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			res = mi.totalMem;
		}
		
		return res;
	}
	
	
	// set background for view depeds on sdk version
	@SuppressWarnings("deprecation")
	public static void setBackgroundForView(View v, Drawable d) {
	    // setBackground exists from API 16; earlier versions use setBackgroundDrawable, which has
	    // the same effect.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        v.setBackground(d);
	    } else {
	        v.setBackgroundDrawable(d);
	    }
	}
	
	
	/**
	 * Checks if point is inside rect.
	 * If point is on rect border or they just close - point falls inside.
	 * This is MS Windows PtInRect behavior.
	 * 
	 * @param pt
	 * @param r
	 * @return
	 */
	public static boolean ptInRect(Point pt, Rect r) {
		// All four tests are inclusive, so Rect(0,0,10,10) contains both (0,0) and (10,10), while
		// Rect.contains excludes the right and bottom edges.
		return pt.x >= r.left && pt.x <= r.right && pt.y >= r.top && pt.y <= r.bottom;
	}
	

	/**
	 * Read inputStream to a string. It uses UTF-8
	 * 
	 * @param inputStream
	 * @return string
	 */
	public static String inputStreamToString(InputStream inputStream) {
		String res;
		try {
			// Bytes are decoded as UTF-8 regardless of the device default.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
			String line;
			StringBuilder total = new StringBuilder();
			// readLine strips line terminators and no separator is appended, so "a\nb" comes back
			// as "ab".
			while ((line = bufferedReader.readLine()) != null) {
				total.append(line);
			}
			bufferedReader.close();
			inputStream.close();
			res = total.toString();
		} catch (Exception e) {
			printStackTrace(e);
			// Any read or decode failure discards partial text and yields "".
			res = "";
		}
		return res;
	}
	

	/**
	 * Return string by requesting urlString url
	 * 
	 * @param urlString
	 * @return string
	 */
	public static String requestGet(String urlString) {
		// No User-Agent header is set.
		return requestGet(urlString, null);
	}


	/**
	 * Return string by requesting urlString url and user agent
	 *
	 * @param urlString
	 * @return string
	 */
	public static String requestGet(String urlString, String userAgent) {
		String res = "";
		try {
			// Blocking network I/O; calling it on the main thread throws
			// NetworkOnMainThreadException, which the catch turns into "".
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// With a null agent the connection keeps its default User-Agent.
			if(userAgent != null) {
				con.setRequestProperty("User-Agent", userAgent);
			}

			con.setRequestMethod("GET");

			// An error status makes getInputStream throw, which lands in the catch and leaves res
			// as "", so failed requests and empty bodies look the same to callers.
			DataInputStream dis = new DataInputStream(con.getInputStream());
			res = inputStreamToString(dis);
			
			dis.close();
			
		} catch (Exception e) {
			printStackTrace(e);
		}
		return res;
	}
	
	
	/**
	 * Convert Object to Integer
	 * 
	 * @param o
	 * @return
	 */
	public static Integer obj2int(Object o){
		// Only Integer and String are read; a Long or Double leaves 0. Integer.decode accepts a
		// sign, "0x" or "#" for hex and a leading 0 for octal, so "0x1F" gives 31 and "010" gives
		// 8. Unparsable text gives 0 through the catch.
		Integer res = 0;
		try{
			if(o != null){
				if(o instanceof Integer)
					res = ((Integer)o); 
				else if(o instanceof String)
					res = Integer.decode(((String)o)); 
			}
		}catch(Exception e){}
		return res;
	}


	/**
	 * Convert Object to Integer and returns defValue on any error
	 *
	 * @param o
	 * @return
	 */
	public static Integer obj2int(Object o, int defValue){
		// defValue is returned only when decoding throws. A null or unsupported type still gives
		// 0, so obj2int(null, 5) returns 0.
		Integer res = 0;
		try{
			if(o != null){
				if(o instanceof Integer)
					res = ((Integer)o);
				else if(o instanceof String)
					res = Integer.decode(((String)o));
			}
		}catch(Exception e){
			return defValue;
		}
		return res;
	}
	
	
	/**
	 * Convert Object to Integer
	 * 
	 * @param m
	 * @param key
	 * @return
	 */
	public static Integer map2int(Map<String,Object> m, String key){
		Integer res = 0;
		try{
			// A missing key gives null and so 0. A null map throws inside the try and also gives
			// 0.
			res = obj2int(m.get(key));
		}catch(Exception e){}
		return res;
	}
	
	
	public static Integer json2int(JSONObject o, String key){
		Integer res = 0;
		try{
			// getInt accepts numbers and numeric strings. If it throws, for example on a missing
			// key or on "0x10", the value is read as text and decoded, so "0x10" gives 16. If both
			// fail the result is 0.
			res = o.getInt(key);
		}catch(Exception e){
			// may be it is string. one more try
			try{
				String s = json2string(o, key);
				res = Integer.decode(s);
			}catch(Exception e2){}
		}
		return res;
	}
	
	
	/**
	 * Same two-step read as json2int, using getLong and then Long.decode.
	 */
	public static long json2long(JSONObject o, String key){
		long res = 0;
		try{
			res = o.getLong(key);
		}catch(Exception e){
			// may be it is string. one more try
			try{
				String s = json2string(o, key);
				res = Long.decode(s);
			}catch(Exception e2){}
		}
		return res;
	}
	
	
	public static boolean json2bool(JSONObject o, String key){
		boolean res = false;
		try{
			// get throws on a missing key, giving false; present values follow obj2bool's rules.
			res = obj2bool(o.get(key));
		}catch(Exception e){}
		return res;
	}
	
	
	// Converts Object to Float
	public static Float obj2float(Object o){
		// Only Float and String are handled, so a Double (the type org.json produces for decimals)
		// gives 0. Float.valueOf is locale-independent; bad text gives 0 through the catch.
		Float res = 0.0f;
		try{
			if(o != null){
				if(o instanceof Float)
					res = ((Float)o); 
				else if(o instanceof String)
					res = Float.valueOf(((String)o)); 
			}
		}catch(Exception e){}
		return res;
	}


	/**
	 * Converts Object to Double
	 *
	 * @param o
	 * @return
	 */
	public static Double obj2double(Object o){
		// Accepts Double, Float, String, Integer and Long. Strings go through string2double with
		// its locale fallback. Any other type, such as BigDecimal, gives 0.0.
		Double res = 0.0;
		try{
			if(o != null){
				if(o instanceof Double){
					res = ((Double)o);
				}
				else if(o instanceof Float){
					// Widening a float shows its binary value, so 0.1f becomes about
					// 0.10000000149, not 0.1.
					res = Double.valueOf((Float)o);
				}
				else if(o instanceof String){
					res = string2double((String)o);
				}
				else if(o instanceof Integer){
					res = Double.valueOf((Integer)o);
				}
				else if(o instanceof Long){
					res = Double.valueOf((Long)o);
				}
			}
		}catch(Exception e){}
		return res;
	}

	
	/**
	 * Convert Object to Float
	 * 
	 * @param m
	 * @param key
	 * @return
	 */
	public static Float map2float(Map<String,Object> m, String key){
		Float res = 0.0f;
		try{
			// Map lookup followed by obj2float's rules; a null map or missing key gives 0.
			res = obj2float(m.get(key));
		}catch(Exception e){}
		return res;
	}
	
	
	/**
	 * Convert Object to Long
	 * 
	 * @param o
	 * @return
	 */
	public static Long obj2long(Object o){
		// Integer is widened, Long is kept, and String is decoded with the same hex and octal
		// rules as Integer.decode. Double and other types give 0.
		Long res = 0l;
		try{
			if(o != null){
				if(o instanceof Integer)
					res = (long) ((Integer)o).intValue(); 
				else if(o instanceof Long)
					res = ((Long)o); 
				else if(o instanceof String)
					res = Long.decode(((String)o)); 
			}
		}catch(Exception e){}
		return res;
	}
	
	
	/**
	 * Convert Object to Data
	 * 
	 * @param o
	 * @return
	 */
	public static Date obj2date(Object o){
		// The default is the current time, so null, unsupported or unparsable input all mean
		// "now", not the epoch. A Long is milliseconds since the epoch, and a String is decoded as
		// that same millisecond count.
		Date res = new Date();
		try{
			if(o != null){
				if(o instanceof Date)
					res = ((Date)o); 
				else if(o instanceof Long)
					res = new Date(((Long)o)); 
				else if(o instanceof String)
					res = new Date(Long.decode(((String)o))); 
			}
		}catch(Exception e){}
		return res;
	}
	
	
	
	/**
	 * Convert Object to Long
	 * 
	 * @param m
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Long map2long(Map<String,Object> m, String key){
		// Same rules as obj2long applied to the map value; a null map or missing key gives 0.
		Long res = 0l;
		try{
			Object o = m.get(key);
			if(o != null){
				if(o instanceof Integer)
					res = (long) ((Integer)o).intValue(); 
				else if(o instanceof Long)
					res = ((Long)o); 
				else if(o instanceof String)
					res = Long.decode(((String)o)); 
			}
		}catch(Exception e){}
		return res;
	}



	/**
	 * Convert map Object to Double
	 *
	 * @param m
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Double map2double(Map<String,Object> m, String key){
		// Same type handling as obj2double applied to the map value.
		Double res = 0.0;
		try{
			Object o = m.get(key);
			if(o != null){
				if(o instanceof Double){
					res = ((Double)o);
				}
				else if(o instanceof Float){
					res = Double.valueOf((Float)o);
				}
				else if(o instanceof String){
					res = string2double((String)o);
				}
				else if(o instanceof Integer){
					res = Double.valueOf((Integer)o);
				}
				else if(o instanceof Long){
					res = Double.valueOf((Long)o);
				}
			}
		}catch(Exception e){}
		return res;
	}


	public static Double json2double(JSONObject o, String key){
		Double res = 0.0;
		try{
			// A missing key gives 0.0; present values follow obj2double.
			res = obj2double(o.get(key));
		}catch(Exception e){}
		return res;
	}
	
	
	private static String unicodeFromByteArray(byte[] b) {
		String str;
		try {
			// Invalid UTF-8 sequences are replaced by the replacement character instead of
			// throwing.
			str = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			printStackTrace(e);
			str = "";
		}
		return str;
	}


	// Converts Object to String
	public static String obj2string(Object o){
		// Only Integer, String, Double, Long and byte[] are converted. Float, Boolean, null and
		// anything else give "". A Double prints with its fraction, so 2.0 gives "2.0".
		String res = "";
		if(o != null){
			if(o instanceof Integer){
				res = String.valueOf(o); 
			} else if (o instanceof String){
				res = (String) o; 
			} else if (o instanceof Double){
				res = String.valueOf(o); 
			} else if (o instanceof Long){
				Long l = (Long) o;
				res = Long.toString(l); 
			} else if (o instanceof byte[]){
				res = unicodeFromByteArray((byte[])o);
			}
		}
		return res;
	}
	
	
	/**
	 * Convert Object to String
	 * 
	 * @param m
	 * @param s
	 * @return
	 */
	public static String map2string(Map<String,Object> m, String s){
		String res = "";
		try{
			// A null map or missing key yields "".
			res = obj2string(m.get(s));
		}catch(Exception e){}
		return res;
	}
	
	
	/**
	 * Convert Object to String
	 * 
	 * @param o
	 * @param s
	 * @return
	 */
	public static String json2string(JSONObject o, String s){
		String res = "";
		try{
			// get throws on a missing key, which yields "". JSON booleans and nested objects also
			// give "" because obj2string does not handle them.
			res = obj2string(o.get(s));
		}catch(Exception e){}
		return res;
	}
	
	
	// converts from map to map (in place)
	@SuppressWarnings("unchecked")
	public static Map<String,Object> map2map(Map<String,Object> m, String key){
		Map<String,Object> m1;
		try{
			// The unchecked cast only checks at run time that the value is a Map; key and value
			// types are not verified. A non-Map value throws ClassCastException and gives null.
			// The stored object itself is returned, so edits to it change the parent structure.
			Object o = m.get(key);
			if(o != null)
				m1 = (Map<String,Object>) o; 
			else
				m1 = null;
		}catch(Exception e){
			printStackTrace(e);
			m1 = null;
		}
		return m1;
	}
	
	
	// converts from list to map (in place)
	@SuppressWarnings("unchecked")
	public static Map<String,Object> list2map(List l, int ind){
		Map<String,Object> m1;
		try{
			// An out-of-range index or a non-Map element gives null instead of throwing.
			Object o = l.get(ind);
			if(o != null)
				m1 = (Map<String,Object>) o; 
			else
				m1 = null;
		}catch(Exception e){
			printStackTrace(e);
			m1 = null;
		}
		return m1;
	}
	
	
	// converts from map to list (in place)
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> map2list(Map<String,Object> m, String key){
		ArrayList<Object> l;
		try{
			// The cast needs an ArrayList specifically, so any other List implementation gives
			// null.
			Object o = m.get(key);
			if(o != null)
				l = (ArrayList<Object>)o; 
			else
				l = null;
		}catch(Exception e){
			printStackTrace(e);
			l = null;
		}
		return l;
	}
	
	
	// converts from list to list (in place)
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> list2list(List l, int ind){
		ArrayList<Object> l1;
		try{
			// Same rule for list elements: only an ArrayList element is returned, otherwise null.
			Object o = l.get(ind);
			if(o != null)
				l1 = (ArrayList<Object>)o; 
			else
				l1 = null;
		}catch(Exception e){
			printStackTrace(e);
			l1 = null;
		}
		return l1;
	}
	
	
	// convert server timestamp to milliseconds, store in long
	// if error occurs, convert current date to milliseconds, store in long
	public static long map2timestamp(Map<String,Object> m, String key){
		long res = 0;
		try{
			// A missing key gives "", and the substring below then throws, so the result falls
			// back to the current time.
			String val1 = map2string(m,key);
			// The final five characters, where the zone offset is expected, are replaced by
			// "+0000", so the time is parsed as UTC whatever offset the server sent. Text shorter
			// than five characters throws.
			val1 = val1.substring(0, val1.length() - 5) + "+0000";
			// Pattern letter Z expects an RFC 822 offset such as "+0000", which is what the line
			// above appends.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
			Date d = format.parse(val1);
			res = d.getTime();
		}catch(Exception e){
			printStackTrace(e);
			// Any parse failure is reported as the current time, so bad input is indistinguishable
			// from "now".
			res = System.currentTimeMillis();
		}
		return res;
	}

	
	// converts string form "+0400" to minutes
	public static int map2timezone(Map<String,Object> m, String key){
		int res1;
		try{
			// Reads from the end: the last two characters are minutes, the two before are hours
			// and the one before that is the sign. "+0430" gives 30 + 60×4 = 270, and "-0530"
			// gives -330. Integer.decode reads a leading 0 as octal, so "04" is 4. Text shorter
			// than five characters throws and gives 0.
			String res = map2string(m, key);
			int l = res.length();
			int tmpM = Integer.decode(res.substring(l-2));
			int tmpH = Integer.decode(res.substring(l-4,l-2));
			String sign = res.substring(l-5,l-4);
			res1 = tmpM + 60*tmpH;
			// Any sign character other than "-" counts as positive.
			if(sign.equals("-")){
				res1 = -res1;
			}
		}catch(Exception e){
			printStackTrace(e);
			res1 = 0;
		}
		return res1;
	}
	

	// Converts Object to Boolean
	public static boolean obj2bool(Object o){
		// Boolean is kept; a nonzero Integer or Long is true. A String is false only when empty,
		// "false" in any case, or "0", so "no" and "off" are true. Double and other types give
		// false.
		boolean res = false;
		if(o != null){
			if(o instanceof Boolean){
				res = ((Boolean)o); 
			} else if (o instanceof Integer){
				res = ((Integer)o) == 0 ? false : true;
			} else if (o instanceof Long){
				res = ((Long)o) == 0 ? false : true;
			} else if (o instanceof String){
				String s = obj2string(o).toLowerCase();
				res = s.length() > 0 && !s.equals("false") && !s.equals("0");
			}
		}
		return res;
	}


	/**
	 * Convert string in Map[key] to BOOL
	 * important - data should be in form: "true or false" or "0 or 1" or "0 or another integer" or ""
	 *
	 * @param m
	 * @param key
	 * @return
	 */
	public static boolean map2boolean(Map<String,Object> m, String key) {
		// Alias with the same rules as map2bool.
		return map2bool(m, key);
	}


	
	/**
	 * Convert string in Map[key] to BOOL
	 * important - data should be in form: "true or false" or "0 or 1" or "0 or another integer" or ""
	 * 
	 * @param m
	 * @param key
	 * @return
	 */
	public static boolean map2bool(Map<String,Object> m, String key) {
		boolean res = false;
		try{
			// A missing key gives null and so false; a null map is caught and also gives false.
			res = obj2bool(m.get(key));
		}catch(Exception e){}
		return res;
	}

	
	// download file to dir
	public static boolean downloadFile(Context context, String urlStr, File dirToSave){
		// The context is not used; this forwards to the two-argument overload.
		return downloadFile(urlStr, dirToSave);
	}


	// download file to dir
	public static boolean downloadFile(String urlStr, File dirToSave){
		// The name comes from the URL path, or is a bare UUID with no extension when the URL has
		// none. A file of the same name in dirToSave is overwritten.
		String fileName = getFileNameFromUrl(urlStr, null);
		File file = new File(dirToSave, fileName);
		return downloadFileToFile(urlStr, file);
	}


	public static boolean downloadFileToFile(String urlStr, File file){
		boolean result = false;
		OutputStream output = null;
		InputStream input = null;
		HttpURLConnection httpConn = null;
		
		try {
			
			URL url = new URL(urlStr);
			
			httpConn = (HttpURLConnection)url.openConnection();

			// Cookies the WebView CookieManager holds for this URL are sent, so sessions set up in
			// a WebView apply to the download.
			String cookies = CookieManager.getInstance().getCookie(urlStr);
			if (!Utils.isStringEmpty(cookies)) {
				httpConn.setRequestProperty("Cookie", cookies);
			}

			httpConn.connect();

			// Any status other than 200 returns false without writing the file.
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false; //connectionError
			}
			
			input = httpConn.getInputStream();
			output = new FileOutputStream(file);

			// Copies in 4 KB chunks until read returns -1. If the stream fails part-way, the catch
			// leaves result false and a partial file can remain.
			byte data[] = new byte[4096];
			int count;
			
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			
			// Set only after the whole body has been written.
			result = true;
			
		} catch (Exception e) {
			printStackTrace(e);
		}

		// Placed after the try so it runs after both success and exceptions; errors while closing
		// are ignored.
		try {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
		} catch (Exception ignored) {
		}

		if (httpConn != null) {
			httpConn.disconnect();
		}
		
		return result;
	}
	
	
	public static Bitmap downloadImage(String urlStr) {
		Bitmap result = null;
		HttpURLConnection httpConn = null;

		try {
			
			// Blocking. Returns null on a network error, or when BitmapFactory cannot decode the
			// body.
			URL url = new URL(urlStr);
			
			httpConn = (HttpURLConnection)url.openConnection();
			httpConn.setDoInput(true);

			httpConn.connect();
			InputStream input = httpConn.getInputStream();
			result = BitmapFactory.decodeStream(input);

		} catch (Exception e) {
			printStackTrace(e);
		}

		return result;
	}



	/**
	 * Receives the name found by getFileNameFromUrlAsync; it can be empty when neither the headers
	 * nor the URL give one.
	 */
	public interface OnGetFileNameFromUrlListener{
		void result(String fileName);
	}

	/**
	 * Network work runs on a pool thread, and onPostExecute delivers the name on the main thread,
	 * so the listener may touch the UI.
	 */
	public static void getFileNameFromUrlAsync(final String urlStr, final OnGetFileNameFromUrlListener listener){

		AsyncTask<Void, Void, Void> getFileNameTask = new AsyncTask<Void, Void, Void>() {

			// Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
			// order.
			private String mFileName = null;

			@Override
			protected Void doInBackground(Void... params) {
				String contentType = "";
				try {
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.connect();
					conn.setInstanceFollowRedirects(false);
					contentType = conn.getContentType();
					// Takes the text after "filename=" in Content-Disposition, strips quotes and
					// trims, so attachment; filename="report.pdf" gives report.pdf. File.getName
					// keeps only the last path segment, so "../x" becomes "x". A missing header
					// makes getHeaderField return null, the chain throws, and the name stays null
					// for the fallback below.
					mFileName = new File(conn.getHeaderField("Content-Disposition").split("filename=")[1].replace("filename=", "").replace("\"", "").trim()).getName();
					// "." and ".." would name directories, so they are dropped and the URL
					// fallback is used.
					if(isStringsEquals(mFileName, ".") || isStringsEquals(mFileName, "..")){
						mFileName = "";
					}
				} catch (Exception e) {
					printStackTrace(e);
				}

				// Without a usable header name, the name comes from the URL path.
				if(isStringEmpty(mFileName)){
					mFileName = getFileNameFromUrlInt(urlStr);
					// An extension from the MIME map is added only when the URL name has no dot
					// and the server sent a content type. An empty URL name then becomes a UUID
					// plus that extension; with no content type an empty name is passed on.
					if(!mFileName.contains(".") && !isStringEmpty(contentType)){
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String ext = mime.getExtensionFromMimeType(contentType);
						if(isStringEmpty(mFileName)){
							mFileName = Utils.createUUID() + "." + ext;
						}else{
							mFileName += "." + ext;
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				listener.result(mFileName);
			}
		};

		// The thread pool executor lets this run alongside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		getFileNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	// get filename from url
	// if there no filename - result will be "", to avoid that -  use getFileNameFromUrl()
	private static String getFileNameFromUrlInt(String urlStr){
		String res = "";
		try{
			URL url = new URL(urlStr);
			// getFile returns the path plus any query, for example "/dir/a.pdf?x=1".
			res = url.getFile();
		}catch(Exception ignored){}
		// Keeps the part after the last slash, so "/dir/a.pdf?x=1" becomes "a.pdf?x=1", which
		// getValidFileName then cuts. A URL with no path, or an unparsable one, gives "".
		int lastInd = res.lastIndexOf("/");
		if(lastInd >= 0){
			res = res.substring(lastInd + 1);
		}else{
			res = "";
		}
		if(isStringsEquals(res,"/")){
			res = "";
		}
		return getValidFileName(res);
	}


	private static String getValidFileName(String fileName) {
		// Characters not allowed in a name; the name is cut at each one found.
		String specialString = "|\\?*<\":>+[]/'";

		if(Utils.isStringEmpty(fileName)){
			fileName = "";
		}else{
			try{
				// Each character is checked in turn and a hit keeps only the text before it, so
				// "a.pdf?x=1" becomes "a.pdf". Once nothing remains the loop stops with "".
				for(int i=0; i < specialString.length(); i++){
					int pos = fileName.indexOf(specialString.charAt(i));
					if(pos >= 0){
						fileName = fileName.substring(0, pos);
						if(fileName.length() == 0){
							fileName = "";
							break;
						}
					}
				}
			}catch(Exception ignored){}
		}
		return fileName;
	}



	// get filename from url
	public static String getFileNameFromUrl(String urlStr, String ext){
		// Never returns empty: falls back to a UUID, plus "." and ext when ext is given.
		String res = getFileNameFromUrlInt(urlStr);
		if(isStringEmpty(res)){
			if(isStringEmpty(ext)){
				res = createUUID();
			}else{
				res = createUUID() + "." + ext;
			}
		}
		return res;
	}


	public static void copyTextToClipboard(Context context, String label, String text) {
		// Replaces the current primary clip; the label is the clip's user-visible description.
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}


	public static boolean isInet(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null when there is no active network, which returns false. Reading it needs the
		// ACCESS_NETWORK_STATE permission.
		NetworkInfo net = cm.getActiveNetworkInfo();

		if (net != null && net.isAvailable() && net.isConnected()) {
			return true;
		} else {
			return false;
		}
	}


	public static void shareIntent(Context context, String subj, String body, int titleId) {
		// Plain-text ACTION_SEND with subject and body extras, wrapped in a chooser titled by the
		// string resource titleId.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(titleId)));
	}
	
	
	public static boolean isDayBefore(Date d, int nDays) {		
		// Moves today by nDays calendar days and compares day-of-year and year with d, so the time
		// of day is ignored. Calendar.add rolls the year, so -1 on the first day of a year matches
		// the last day of the previous one.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DATE, nDays);
		int day0 = c.get(Calendar.DAY_OF_YEAR);
		int year0 = c.get(Calendar.YEAR);
		c.setTime(d);
		int day1 = c.get(Calendar.DAY_OF_YEAR);
		int year1 = c.get(Calendar.YEAR);
		return day1 == day0 && year1 == year0;
	}
	
	/**
	 * Calculates days from today for given date
	 */
	public static long getDaysFromToday(Date date) {
		Date today = new Date();
		// Counts whole 24-hour spans, not calendar days. Integer division truncates toward zero,
		// so 36 hours ago gives 1, 23 hours ago gives 0, and future dates give 0 or negative
		// values.
		return (today.getTime() - date.getTime()) / (24 * 60 * 60 * 1000); 
	}
	
	public static boolean isBeforeYesterday(Date d) {
		// Matches only the calendar day two days ago, not any earlier date.
		return isDayBefore(d, -2);
	}
	
	
	public static boolean isYesterday(Date d) {
		// Calendar day before today, in the default time zone.
		return isDayBefore(d, -1);
	}
	
	public static boolean isToday(Date d) {
		return isDayBefore(d, 0);
	}
	
	public static boolean isToday(long mills) {
		// mills is milliseconds since the epoch, compared by calendar day in the default time
		// zone.
		return isDayBefore(new Date(mills), 0);
	}
	
	
	public static boolean isCurrentYear(Date d) {
		// Both years are read in the default time zone through the same Calendar.
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		return year == curYear;
	}
	
	
	public static int getStatusBarHeight(Context c){
		int result = 0;
		// Looks up the platform's dimension by name; when it is not found the result is 0.
		int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = c.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	
	public static void bundleToFile(Bundle b, String filename){
		// The Parcel comes from a pool and is returned in finally even when writing fails.
		Parcel p = Parcel.obtain();
		try {
			// The bundle is flattened through Parcel.marshall; bundleFromFile reads this format
			// back. Any existing file is overwritten.
			b.writeToParcel(p, 0);
		    OutputStream os = new BufferedOutputStream(new FileOutputStream(filename));
		    os.write(p.marshall());
		    os.flush();
		    os.close();
		} catch (Exception ioe) {
		    printStackTrace(ioe);
		} finally {
			p.recycle();
		}
	}
	
	
	public static Bundle bundleFromFile(String filename){
		Parcel p = Parcel.obtain();
	    Bundle b = null; 
	    FileInputStream fin = null; 
	    try {
	        File path = new File(filename); 
			// A missing file returns null early; finally still recycles the Parcel.
			if (!path.exists()) {
				return null;
			}
	        fin = new FileInputStream(path);
	        // The whole file is read into one array sized by its length, with a single read call.
	        byte[] data = new byte[(int) path.length()];
	        fin.read(data);
			fin.close();
	        // After unmarshall the position is at the end, so it is rewound to 0 before
	        // readBundle. Without that, reading would start past the data.
	        p.unmarshall(data, 0, data.length);
	        p.setDataPosition(0);
	        // Any failure while reading or unmarshalling leaves b null.
	        b = (Bundle) p.readBundle();
	    } catch (Exception e) {
	        printStackTrace(e);
	    } finally {
	    	p.recycle();
	    }
	    return b;
	}
	
	
	// compare 2 int values, usfull for compare function
	public static int compareInt(int lhs, int rhs){
        // Returns -1, 0 or 1; comparing instead of subtracting cannot overflow.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}
	
	
	// compare 2 long values, usfull for compare function
	public static int compareLong(long lhs, long rhs){
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}
	
	
	// compare 2 double values, usfull for compare function
	public static int compareDouble(double lhs, double rhs){
        // NaN fails both tests, so any comparison involving NaN, even NaN with NaN, returns 1.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}
	
	
	// compare 2 long values, usfull for compare function
	public static int compare(long lhs, long rhs){
        // Same result as compareLong.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}


	// compare 2 string values, usfull for compare function
	public static int compareString(String str1, String str2){
		// Null sorts before any string, two nulls are equal, and otherwise the comparison is
		// lexicographic by UTF-16 code unit.
		if(str1 == null && str2 != null){
			return -1;
		} else if (str1 != null && str2 == null){
			return 1;
		} else if (str1 == null && str2 == null){
			return 0;
		} else {
			return str1.compareTo(str2);
		}
	}


	/**
	 * Do ordinary string compare with ignore case of the text. And return 0 if str1 equals str2
	 * (NonCaseSensitive)
	 *
	 * @param str1
	 * @param str2
	 * @return see compareString()
	 */
	public static int compareStringToIgnoreSpace(String str1, String str2){
		// Same null ordering, but non-null strings are compared ignoring case, so "abc" and "ABC"
		// give 0.
		if(str1 == null && str2 != null){
			return -1;
		} else if (str1 != null && str2 == null){
			return 1;
		} else if (str1 == null && str2 == null){
			return 0;
		} else {
			return str1.compareToIgnoreCase(str2);
		}
	}
	
	
	// compare 2 dates (by time) values, usfull for compare function
	public static int compareDate(Date date1, Date date2){
		// A null date becomes Long.MIN_VALUE, so it sorts before every real date and two nulls
		// compare equal.
		long l1 = date1 == null ? Long.MIN_VALUE : date1.getTime(); 
		long l2 = date2 == null ? Long.MIN_VALUE : date2.getTime(); 
        return compareLong(l1, l2);
	}
	
	
	public static boolean isTablet(Context context) {
		// SIZE_MASK isolates the screen-size bits; large and xlarge both count.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	

	public static boolean isTabletBig(Context context) {
		// Only the xlarge size class counts.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	
	public static InputStream gzipInputStream(InputStream is) {
		// The buffered wrapper supports mark and reset, so the header can be peeked without losing
		// bytes.
		InputStream res = new BufferedInputStream(is);
		 
		try {
		    // Mark, read two bytes, then reset, so the stream is back at its start whichever
		    // branch follows.
		    res.mark(2);
		 
		    byte[] signature = new byte[2];
		    res.read(signature);
		 
		    res.reset();
		 
		    // The gzip header stores GZIP_MAGIC low byte first, so byte 0 is checked against the
		    // low byte and byte 1 against the high byte. Data that doesn't match is returned
		    // unchanged, only buffered.
		    if ( signature [ 0 ] == (byte) ( GZIPInputStream.GZIP_MAGIC )
		         && signature [ 1 ] == (byte) ( GZIPInputStream.GZIP_MAGIC >> 8 ) ) {
		        res = new GZIPInputStream(res);
		    }
        } catch (Exception e) {
            printStackTrace(e);
        }
		return res;
	}
	
	
	// delete file or directory tree recursively
	public static void deleteDirectoryTree(File fileOrDirectory) {
	    // Depth-first: children are removed before their directory, because File.delete does not
	    // remove a non-empty directory.
	    if (fileOrDirectory.isDirectory()) {
	        for (File child : fileOrDirectory.listFiles()) {
	            deleteDirectoryTree(child);
	        }
	    }
	    // The delete result is ignored, so failures are silent.
	    fileOrDirectory.delete();
	}


	/**
	 * Fix checkbox left padding depending on SDK version
	 *
	 * @param context
	 * @param cb
	 */
	public static void fixCheckBox(Context context, CheckBox cb){
		// 42 dp before API 17 and 12 dp from 17, converted to pixels; only the left padding is
		// replaced.
		int padding = 42;
		if(Build.VERSION.SDK_INT >= 17){
			padding = 12;
		}
		padding = Utils.DPtoPixels(context, padding);
		cb.setPadding(padding, cb.getPaddingTop(), cb.getPaddingRight(), cb.getPaddingBottom());
	}
	
	
	public static void setWallpaper(final Context context, final String urlString){
		// Calls the listener overload with no listener.
		setWallpaper(context, urlString, null);
	}


	/**
	 * Extracts last file extension from the string.
	 * Strip '.' from the result.
	 *
	 * @param url  the url string
	 * @return the file extension
	 */
	public static String getFileExt(String url) {
		// Returns the text after the last dot: "a.tar.gz" gives "gz". Because index must be above
		// 0, a name starting with its only dot gives "". Query text is kept, so "x.png?a=1" gives
		// "png?a=1".
		String res = "";

		if(url != null){
			int index = url.lastIndexOf(".");
			if(index > 0){
				res = url.substring(index + 1);
			}
		}

		return res;
	}


	/**
	 * Called on the main thread, with true only when the downloaded stream was accepted.
	 */
	public interface OnSetWallpaperResultListener {
		public void onResult(boolean isOk);
	}

	public static void setWallpaper(final Context context, final String urlString, final OnSetWallpaperResultListener listener){

		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			// Set in doInBackground and read in onPostExecute.
			private boolean mIsOk = false;


			@Override
			protected Void doInBackground(Void... voids) {
				try {

					// The image is fetched by GET and streamed straight into
					// WallpaperManager.setStream, which decodes and applies it; this needs the
					// SET_WALLPAPER permission.
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
					URL url = new URL(urlString);

					HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
					httpcon.setRequestMethod("GET");

					DataInputStream dis = new DataInputStream(httpcon.getInputStream());

					wallpaperManager.setStream(dis);
					dis.close();

					mIsOk = true;
				} catch (Exception e) {
					printStackTrace(e);
				}

				return null;
			}


			// This has no @Override, yet it still overrides AsyncTask.onPostExecute because the
			// signature matches.
			protected void onPostExecute(Void result) {
				// The listener is optional; without one the result is dropped.
				if(listener != null) {
					listener.onResult(mIsOk);
				}
			}
		};

		// Runs on the thread pool, like getFileNameFromUrlAsync.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * Copies a file to a new location.
	 * <p>
	 * This method copies the contents of the specified source
	 * file to the specified destination file. The directory holding the
	 * destination file is created if it does not exist. If the destination
	 * file exists, then this method will overwrite it.
	 *
	 * @param srcFile
	 *            an existing file to copy, must not be {@code null}
	 * @param destFile
	 *            the new file, must not be {@code null}
	 * @throws NullPointerException
	 *             if source or destination is {@code null}
	 * @throws java.io.IOException
	 *             if source or destination is invalid
	 * @throws java.io.IOException
	 *             if an IO error occurs during copying
	 */
	public static void copyFile(File srcFile, File destFile) throws IOException {
	    if (srcFile == null) {
	        throw new NullPointerException("Source must not be null");
	    }
	    if (destFile == null) {
	        throw new NullPointerException("Destination must not be null");
	    }
	    if (!srcFile.exists()) {
	        throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
	    }
	    if (srcFile.isDirectory()) {
	        throw new IOException("Source '" + srcFile + "' exists but is a directory");
	    }
	    // Canonical paths catch the same file reached through different paths or links, where
	    // opening the destination would truncate the source before it is read.
	    if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
	        throw new IOException("Source '" + srcFile + "' and destination '" + destFile +
	                "' are the same");
	    }
	    
	    // Make sure the parent dirrectory structure exists
	    File parentDir = destFile.getParentFile();
	    // mkdirs also returns false when the directory already exists, so isDirectory confirms
	    // whether it is really missing.
	    if (parentDir != null && !parentDir.mkdirs() && !parentDir.isDirectory()) {
	        throw new IOException("Destination '" + parentDir + "' directory cannot be created");
	    }
	    
	    
	    // An existing read-only destination is rejected with a clear message instead of failing
	    // when it is opened.
	    if (destFile.exists() && !destFile.canWrite()) {
	        throw new IOException("Destination '" + destFile + "' exists but is read-only");
	    }
	    doCopyFile(srcFile, destFile);
	}



	public static void doCopyFile(File src, File dst) throws IOException {
		// FileOutputStream truncates an existing destination. Bytes are copied in 10 KB chunks
		// until read returns 0 or less.
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024 * 10];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}


	/**
	 * Returns true if system lang is RU, BY, KK or UK. For Languages with same plural for (1, 21, 31 ...) and (2, 4, 22)
	 *
	 */
	private static boolean isRussianLocale(){
		// The default locale's language code is matched against "ru", "be", "kk" and "uk".
		String loc = Locale.getDefault().getLanguage();
		return isStringsEquals(loc, "ru") || isStringsEquals(loc, "be") || isStringsEquals(loc, "kk") || isStringsEquals(loc, "uk");
	}


	/**
	 * Returns correct units symbol for plurals. Works with RU, EN, BY, KK and UK languages.
	 * for example russian plurals works as:
	 * 11 минут
	 * 21 минута
	 * 24 минуты
	 * 25 минут
	 *
	 * in string.xml create row:
	 * <array name="minute_plurals">
	 * <item>минута</item>
	 * <item>минуты</item>
	 * <item>минут</item>
	 * </array>
	 *
	 *
	 * @param arrID id of row in string.xml
	 * @param count
	 * @return
	 */
	public static String getUnits(Context context, int arrID, int count){
		String res;
		// The array must have at least one entry, and two for the non-Russian path when count is
		// above 1.
		String[] arr = context.getResources().getStringArray(arrID);

		// simple plurals algorithm
		if(isRussianLocale() && arr.length == 3){
			// russian text and with plurals

			if(count >= 10 && count <= 20){
				// 10 to 20 use the third form, so 12 gives arr[2]. Above that the last digit
				// decides: 21 gives arr[0], 24 gives arr[1], 25 gives arr[2], and 111 gives
				// arr[0]. Numbers between 110 and 120 are not special-cased.
				res = arr[2];
			} else {
				// Java's % keeps the sign, so a negative count such as -1 gets remainder -1 and
				// uses the default arr[2].
				switch(count % 10){
					case 1:
						res = arr[0];
						break;
					case 2: case 3: case 4:
						res = arr[1];
						break;
					default:
						res = arr[2];
				}
			}
		} else {
			// In other locales, or with an array whose length is not 3, arr[1] is used only above
			// 1, so 0 and 1 both take arr[0].
			if(count > 1){
				res = arr[1];
			}else{
				res = arr[0];
			}
		}

		return res;
	}



	public static String getFacebookKeyHash(Context context) {
		StringBuilder sb = new StringBuilder();
		try {
			// GET_SIGNATURES returns this app's own signing certificates.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" is the standard alias for SHA-1. Base64.DEFAULT already ends its output
				// with a newline, so with the appended "\n" the entries are separated by blank
				// lines.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT)).append("\n");
			}
		} catch (Exception e) {
			printStackTrace(e);
		}

		// Returns "" when the package lookup fails.
		return sb.toString();
	}


	/**
	 * Converts bytes count to kb, mb, gb, etc. String
	 *
	 * @param bytes
	 * @param bkmgtpe   - init in a place, when you call this function
	 *                  and init from string-array.xml, for example:
	 *                  int arrId = getResources().getIdentifier("bkmgtpe", "array", this.getPackageName());
	 *                  bkmgtpe = getResources().getStringArray(arrId);
	 * @return
	 */
	public static String printableByteCount(long bytes, String[] bkmgtpe) {
		String res;
		try {
			// Below 1024 the plain count uses unit index 0. Otherwise exp is floor(log base 1024
			// of bytes) and the value is divided by 1024 to that power: 1536 gives exp 1 and "1.5"
			// with unit 1, and 5,242,880 gives "5.0" with unit 2. %.1f uses the default locale's
			// decimal separator. An array too short for exp gives "N bytes".
			if(bytes < 1024) {
				res = bytes + " " + bkmgtpe[0];
			} else {
				int exp = (int) (Math.log(bytes) / Math.log(1024));
				String pre = bkmgtpe[exp];
				res = String.format("%.1f %s", bytes / Math.pow(1024, exp), pre);
			}
		} catch (Exception e) {
			printStackTrace(e);
			res = bytes + " bytes";
		}
		return res;
	}


	public static void downloadFileWithDownloadManager(final Context context, final String tmpUrl, final int successToastRes, final int errorToastRes) {

		// The name is resolved asynchronously first; the request is built in the callback, which
		// runs on the main thread.
		getFileNameFromUrlAsync(tmpUrl, new OnGetFileNameFromUrlListener() {
			@Override
			public void result(String fileName) {

				String tmpFilename = fileName;
				// An empty name becomes a UUID with no extension.
				if(isStringEmpty(tmpFilename)){
					tmpFilename = Utils.createUUID();
				}

				try {
					Uri url = Uri.parse(tmpUrl);
					DownloadManager.Request request = new DownloadManager.Request(url);

					// Saved to the public Downloads directory under the resolved name.
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, tmpFilename);

					request.setVisibleInDownloadsUi(true);

					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

					try {
						// CookieSyncManager is only initialized on API 18 and below
						if (Build.VERSION.SDK_INT <= 18) {
							CookieSyncManager.createInstance(context);
						}
						// WebView cookies for the URL are forwarded so sessions set up there apply
						// to the download. A failure in this block only skips the cookies; the
						// download is still queued.
						String cookies = CookieManager.getInstance().getCookie(tmpUrl);
						if (!Utils.isStringEmpty(cookies)) {
							request.addRequestHeader("Cookie", cookies);
						}
					} catch(Exception e) {
						printStackTrace(e);
					}

					DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					// The download id returned by enqueue is not kept, so a success toast means
					// "queued", not "finished".
					manager.enqueue(request);

					// A resource id of 0 or less turns the toast off.
					if(successToastRes > 0) {
						Toast.makeText(context, successToastRes, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					if(errorToastRes > 0) {
						Toast.makeText(context, errorToastRes, Toast.LENGTH_LONG).show();
					}
					printStackTrace(e);
				}
			}
		});
	}


	// Given h,s,l in range of 0 to 1
	// Returns a Color (ARGB packed as an int)
	public static int hslToRgb(float h, float s, float l) {
		// Converts HSL through the chroma c, the hue sector h_ and the second-largest component x.
		// With h=0, s=1, l=0.5: c=1, h_=0, x=0, r=1 and m=0, giving 0xFFFF0000, opaque red.
		float r = 0, g = 0, b = 0;

		float c = (1 - Math.abs(2 * l - 1)) * s;
		// Maps hue 0..1 onto the six sectors 0..6.
		float h_ = h * 360 / 60;
		float h_mod2 = h_;
		// Reduces h_ to [0,2) without %, which is enough for the 0..6 range: 5.5 becomes 1.5.
		if (h_mod2 >= 4)
			h_mod2 -= 4;
		else if (h_mod2 >= 2)
			h_mod2 -= 2;
		float x = c * (1 - Math.abs(h_mod2 - 1));

		if (h_ < 1) {
			r = c;
			g = x;
		}
		else if (h_ < 2) {
			r = x;
			g = c;
		}
		else if (h_ < 3) {
			g = c;
			b = x;
		}
		else if (h_ < 4) {
			g = x;
			b = c;
		}
		else if (h_ < 5) {
			r = x;
			b = c;
		}
		else {
			r = c;
			b = x;
		}

		// m lifts all three channels so the lightness comes out right; with l=0.75, s=1 and h=0,
		// c=0.5 and m=0.5, so red is 1 and the others 0.5.
		float m = l - 0.5f * c;
		r += m;
		g += m;
		b += m;

		// Adding 0.5 before truncating rounds to nearest: 0.5×255 = 127.5 gives 128.
		int red = (int) (r * 255.0f + 0.5f);
		int green = (int) (g * 255.0f + 0.5f);
		int blue = (int) (b * 255.0f + 0.5f);
		// Alpha is always 0xff.
		return 0xff << 24 | (red << 16) | (green << 8) | blue;
	}


	/**
	 * Normalize the angle to be in the range [-180, 180].
	 *
	 * @param theta the angle that should be normalized
	 * @return the normalized angle
	 */
	public static float normalizeAngle(float theta) {
		// Java's % keeps the sign of theta, so t is in (-360, 360) before folding: 270 gives -90,
		// -270 gives 90, and 540 gives 180, which is left as is.
		float t = theta % 360;
		if (t < -180.f) {
			t += 360;
		} else if (t > 180.f) {
			t -= 360;
		}

		return t;
	}


	public static String addSepatarorToPath(String dir){
		String res = dir;
		if(res != null){
			// A separator is appended only when missing; a null dir is returned as null.
			if(!res.endsWith(File.separator)){
				res += File.separator;
			}
		}else{
			res = dir;
		}

		return res;
	}


	/**
	 * uri is passed to getPackageInfo as a package name.
	 */
	public static boolean isAppInstalled(Context ctx, String uri){
		boolean res = false;
		// Initialize Package Manager
		PackageManager manager = ctx.getPackageManager();
		try {
			// Try to get App Info
			manager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			// If app exists then it is installed
			res = true;
		} catch (Exception e) {
		}

		return res;
	}


	public static String getTopLevelDomain(String url) {

		String res;
		try {
			URI uri = new URI(url);
			String host = uri.getHost();

			String[] arr = host.split("\\.");
			int l = arr.length;
			if(l < 3){
				res = host;
			} else {
				if(Utils.isStringsEquals(arr[l - 2], "com")){
					// example: li.com.ua
					res = arr[l - 3] + "." + arr[l - 2] + "." + arr[l - 1];
				} else{
					// example: www.google.com
					res = arr[l - 2] + "." + arr[l - 1];
				}
			}

		} catch (Exception e) {
			printStackTrace(e);
			res = "";
		}

		return res;
	}


	private static int getColor(Context context, int id) {
		TypedValue typedValue = new TypedValue();
		// Resolves the single attribute id against the context's theme; getColor returns 0 when it
		// cannot be resolved, and the TypedArray is recycled because it is pooled.
		TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { id });
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}


	private static String toProperCase(String s) {
		// Uppercases only the first character; an empty string makes substring throw
		// StringIndexOutOfBoundsException.
		return s.substring(0, 1).toUpperCase() +
				s.substring(1);
	}


	public static String upperCase2camelCase(String str){
		// "my_url_value" gives "myUrlValue". The first part is kept as is and later parts only get
		// a capital first letter, so "MY_URL" gives "MYURL". split drops trailing empty parts, but
		// an empty middle part, as in "a__b", reaches toProperCase and throws.
		String[] parts = str.split("_");
		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < parts.length; i++){
			sb.append(i == 0 ? parts[i] : toProperCase(parts[i]));
		}
		return sb.toString();
	}


	private static boolean isDelimChar(char c){
		// Anything other than an ASCII digit, an ASCII lowercase letter or an underscore is a
		// delimiter: mainly uppercase letters, but also other symbols and non-ASCII characters.
		return !((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || c == '_');
	}



	public static String camelCase2upperCase(String str){
		ArrayList<Integer> delims = new ArrayList<Integer>();
		// First pass records the index of every delimiter character.
		for(int i = 0; i < str.length(); i++){
			if(isDelimChar(str.charAt(i))){
				delims.add(i);
			}
		}

		int startInd = -1;
		try {
			// Second pass shrinks each run of consecutive indices to its first and last entry. For
			// "myURLValue", [2,3,4,5] becomes [2,5], the result reads "my_URL_Value", and
			// lowercasing gives "my_url_value". prevInd starts at Integer.MIN_VALUE so the first
			// index can never look consecutive.
			for (int i = 0, prevInd = Integer.MIN_VALUE; i < delims.size(); i++) {
				int currInd = delims.get(i);
				int lenght = 0;

				if(startInd == -1){
					if(currInd == prevInd + 1){
						startInd = i - 1;
					}
				}else{
					// A gap shows the run ended at the previous index, so its inner entries number
					// i-2-startInd.
					if(currInd != prevInd + 1){ // end of series
						lenght = i - 2 - startInd;
					}else if(i == delims.size() - 1){ // eof list
						lenght = i - 1 - startInd;
					}
				}

				if(lenght > 0){
					// delete this series
					for(int j = 0; j < lenght; j++){
						// Each removal shifts later entries down, so i is decremented to stay on
						// the current element.
						delims.remove(startInd + 1);
						i--;
					}

					startInd = -1;
				}
				prevInd = currInd;
			}
		}catch (Exception e){
			printStackTrace(e);
		}

		StringBuilder sb = new StringBuilder(str);
		// Underscores are inserted from the highest index down so earlier indices stay valid.
		for(int i = delims.size() - 1; i >= 0; i--){
			int ind = delims.get(i);
			// Index 0 is skipped so a leading capital gets no underscore: "MyValue" gives
			// "my_value".
			if(ind > 0){
				sb.insert(ind, "_");
			}
		}

		return sb.toString().toLowerCase();
	}


	public static void dial(Context context, String phoneNumber){
		try {
			// ACTION_DIAL opens the dialer with the number filled in; no call is placed and no
			// call permission is needed. If no app can handle it the exception is swallowed.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			context.startActivity(intent);
		}catch(Exception ignored) {
		}
	}


	public static void httpsTrustAllCerts(HttpsURLConnection conn) throws Exception {

		// The connection gets whatever process-wide default SSL socket factory and hostname
		// verifier are current.
		conn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
		conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	}


	public static void saveBitmapToDownloads(Bitmap bitmap) {

		try{

			// Writes to the public Downloads directory under one fixed name, so each call
			// overwrites the last image. JPEG quality is 70.
			File storageDirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			File file = new File(storageDirs, "qweqwe.jpg");
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);

		}catch (Exception e){
			Utils.printStackTrace(e);
		}

	}


	public static String escapeXmlString(String str){
		// & is replaced first, so the ampersands in the entities added later are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		String xmlString = str.replaceAll("&", "&amp;");
		xmlString = xmlString.replaceAll("<", "&lt;");
		xmlString = xmlString.replaceAll(">", "&gt;");
		xmlString = xmlString.replaceAll("\"", "&quot;");
		xmlString = xmlString.replaceAll("\'", "&apos;");

		return xmlString;
	}


	public static String int2str(int i, int signs) {
		// Left-pads with zeros: int2str(7, 3) gives "007". A number already as long as signs, or
		// longer, is unchanged, so int2str(1234, 2) gives "1234".
		String str = Integer.toString(i);

		int appendCount = signs - str.length();

		if (appendCount > 0) {
			switch (appendCount)
			{
				case  1: str = "0" + str; break;
				case  2: str = "00" + str; break;
				default:
					while (str.length() < signs) {
						str = "0" + str;
					}
					break;
			}
		}

		return str;
	}


	public static SharedPreferences getNonsyncPrefs(Context context) {
		// Every caller in the app gets the same private preferences file named "non_sync_prefs".
		return context.getSharedPreferences("non_sync_prefs", Context.MODE_PRIVATE);
	}


	public static String getMimeTypeByUrl(String url) {
		String type = null;
		// The extension is taken from the URL; when it is unknown to the MIME map the result is
		// null.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}


	public static String assets2string(Context context, String assetsName) {
		String res;

		try {
			StringBuilder buf = new StringBuilder();
			InputStream json = context.getAssets().open(assetsName);
			// The asset is read as UTF-8 and lines are joined without separators, as in
			// inputStreamToString.
			BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;

			while ((str = in.readLine()) != null) {
				buf.append(str);
			}

			in.close();
			res = buf.toString();

		} catch (Exception e) {
			printStackTrace(e);
			// A missing asset or read failure yields "".
			res = "";
		}

		return res;
	}


	public static void loadAppImage(ImageView imageView, String url) {
		try {
			// Picasso loads asynchronously, showing the placeholder meanwhile and the same image
			// if loading fails.
			Picasso.get()
					.load(url)
					.placeholder(R.drawable.image_not_loaded)
					.error(R.drawable.image_not_loaded)
					.into(imageView);
		} catch (Exception e) {
			// If building the request throws, the fallback image is set directly on the view.
			Utils.log("IMAGE EXCEPTION", url);
			Utils.printStackTrace(e);
			imageView.setImageResource(R.drawable.image_not_loaded);

		}
	}


	public static void loadImage(ImageView imageView, String url) {
		try {
			// Unlike loadAppImage, failures show a separate error drawable instead of the
			// placeholder.
			Picasso.get()
					.load(url)
					.placeholder(R.drawable.image_not_loaded)
					.error(R.drawable.image_error)
					.into(imageView);
		} catch (Exception e) {
			Utils.log("IMAGE EXCEPTION", url);
			Utils.printStackTrace(e);
			imageView.setImageResource(R.drawable.image_error);
		}
	}


}
