/*
 * Integer request codes shared across screens; LoginActivity passes one to startActivityForResult
 * so its result can be told apart in onActivityResult, so the values should stay distinct.
 */
package com.obsatec.android.activity;

public class ActivityResult {
    public static final int SearchActivity = 1;
    public static final int GoogleSingIn = 2;
    public static final int LoginActivity = 3;
    public static final int MainActivityPermission = 4;
    public static final int YoutubeDownloadActivity = 5;
    public static final int SelectTorrentFileActivity = 6;
    public static final int YoutubeSearchActivity = 7;
    public static final int HuaweiPurchaseResult = 8;
    public static final int ScheduleExactAlarmPermission = 9;
    public static final int AddTorrentActivity = 1002;
}
