/*
 * Static helpers that pick and check a download location and describe the device. Storage folders
 * come from the context and are ranked by free space. Candidate folders are tested by actually
 * writing a file. The file system type is read from the output of the mount command. Most failures
 * turn into neutral results such as false, 0 or "" rather than exceptions.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.StatFs;
import android.widget.Toast;

import com.obsatec.android.R;
import com.obsatec.android.core.utils.FileIOUtils;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.TorrentInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class Utils2 {

	public interface YesNoCallback{
		public void yes();
		public void no();
	}
	
	
	

	/**
	 * Null entries and folders that cannot be read are dropped, so the list may be empty.
	 */
	static ArrayList<File> getStorages(Context context){
		ArrayList<File> result = new ArrayList<File>();

		// the app's folder on each storage device; a device that is not mounted gives null
		File[] devices = context.getExternalFilesDirs(null);
		if(devices != null)
			for(File device: devices){
				if(device != null && device.canRead())
					result.add(device);
			}
		
		return result;
	}
	
	/**
	 * The writable storage with the most free space; null when none can be written.
	 */
	public static String getDefaultSavePath(Context context){
		String result = null;
		// Starting below zero lets a writable storage with 0 free bytes still be chosen.
		long maxFreeSpace = -1;
		for(File storage: getStorages(context)){
			String dir = storage.getAbsolutePath();
			long freeSpace = getFreeSpace(dir);
			// The write probe runs only for a folder that beats the current best, so most folders
			// are tested without writing to them.
			if(freeSpace > maxFreeSpace && isCanWrite(dir)){
				result = dir;
				maxFreeSpace = freeSpace;
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private static long getFreeSpaceOld(String dir){
		try {
			StatFs stat = new StatFs(dir);
            // Both factors are widened to long before multiplying, so large volumes do not
            // overflow int arithmetic.
            return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
        } catch (Throwable ignore) { }
        return 0L;

	}
	
	private static long getFreeSpaceNew(String dir){
		try {
			StatFs stat = new StatFs(dir);
            return stat.getAvailableBytes();
        } catch (Throwable ignore) { }
        return 0L;
	}

    private static long getFreeSpace(String dir){
        return getFreeSpaceNew(dir);
    }
	
	
	public static boolean isWifiConnected(Context context){
    	ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isPlugged(Context context){
		// A null receiver only returns the last sticky battery broadcast. Without one, plugged
		// stays -1 and the method returns false; wireless charging also gives false.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1): -1;

		return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
	}
	
	private static boolean isCanWrite(String dir){
		FileOutputStream fos = null;
		File f = null;
		try {
			File dirFile = new File(dir);
			if(!dirFile.canWrite())
				return false;
			
			// Only creating and writing a real file proves the folder is writable. The finally
			// block then closes and deletes it on every path.
			f = new File(dir, Utils.createUUID());
			fos=new FileOutputStream(f);
			fos.write(1);
			return true; 
		} catch (Throwable ignore) { }
		finally{
			if(fos != null) {
				try {
					fos.close();
				} catch (Throwable ignore){}
			}
			if(f != null) {
				try {
					//noinspection ResultOfMethodCallIgnored
					f.delete();
				} catch (Throwable ignore){}
			}
		}
		return false;
	}

    public static boolean checkCanWrite(Context context, String savePath){
        if(!isCanWrite(savePath)){
            String msg = context.getString(R.string.file_system_warning2, savePath);
            Utils.log(msg);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

	/**
	 * Each path calls exactly one of yes() or no(), once. The asynchronous path calls it later,
	 * from onPostExecute.
	 */
	public static void checkFileSystem(final Context context, final String savePath, long totalSize, final YesNoCallback callback){
        if(!checkCanWrite(context, savePath)){
            callback.no();
            return;
        }

		// The limit is 2^32 - 1 bytes. Only this large a download needs the file system lookup,
		// which runs off the calling thread.
		if(totalSize > 4294967295l) { //4GB
			new AsyncTask<Void, Void, Void>(){
				String fs;
				@Override
				protected Void doInBackground(Void... params) {
					fs = getFileSystem(savePath);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result){
					// A vfat result rejects the download with an alert. Any other type, including
					// "" from a failed lookup, accepts it.
					if("vfat".equals(fs)){
						Utils.showAlert(context, context.getString(R.string.warning), context.getString(R.string.file_system_warning));
						callback.no();
					}
					else{
						callback.yes();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
		}
        callback.yes();
	}


	public static String getFileSystem(String dir) {
		try {

			Process mount = Runtime.getRuntime().exec("mount");

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mount.getInputStream()));
			mount.waitFor();

			String line;

			while ((line = reader.readLine()) != null) {
				// A line such as "dev /storage/sdcard1 vfat rw" splits into tokens. For dir
				// "/storage/sdcard1/x", the token "/storage/sdcard1" is a prefix, so the next
				// token, "vfat", is returned. The first prefix match across all lines wins.
				String[] values = line.split("\\s+");
				for (int j = 0; j < values.length - 1; j++) {
					// The root "/" is a prefix of every absolute path, so it is skipped to avoid
					// matching everything.
					if (!values[j].equals("/")){
						if(dir.startsWith(values[j])){
							return values[j + 1];
						}
					}
				}
			}

			reader.close();
			mount.destroy();

			return "";
		} catch (Throwable ignore) {
		}
		return "";
	}

	public static String getMountInfo() {
		try {
			
			Process mount = Runtime.getRuntime().exec("mount");
	
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mount.getInputStream()));
			mount.waitFor();
			
			String line;
			StringBuilder result = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
				result.append(line).append("\n");
			}

			reader.close();
			mount.destroy();

			return result.toString();
		} catch (Throwable ignore) { }
		return "";
	}

	
	/**
	 * True when the torrent's selected files fit in the free space of its save path (the
	 * settings' save path when it has none).
	 */
	public static boolean checkAvailableSpace(Context context, TorrentInfo torrentInfo) {
		String savePath = torrentInfo.getSavePath();
		if (savePath == null || savePath.isEmpty())
			savePath = PreferencesFragment.getTorrentSavePath(context);
		// The comparison is strict, so a download exactly equal to the free space fails.
		return torrentInfo.getSelectedSize() < FileIOUtils.getFreeSpace(savePath);
	}

	public static String calculateSize(Context context, double bytes){
		String names[] = context.getResources().getStringArray(R.array.size_names);
		int i = 0;
		// For 1536 bytes, the first division gives 1.5 > 1, so i becomes 1. The next gives about
		// 0.0015, so the method returns "1.50 " plus names[1]. Below 1024 bytes the result uses
		// names[0].
		do {
			bytes /= 1024;
			if (bytes > 1)
				i++;
			else
				return String.format(Locale.getDefault(), "%.2f", bytes * 1024) + " " + names[i];
		} while (true);
	}

    //Мусорный метод для правильной работы lint.
    public static void usageDrawableResources(){
        // These assignments only reference the drawable ids; the values are never used.
        int _0 = R.drawable.empty_search;
        int _1 = R.drawable.ic_help_pause;
        int _2 = R.drawable.ic_help_play;
        Utils.log(Integer.toString(3));
    }
    
}
