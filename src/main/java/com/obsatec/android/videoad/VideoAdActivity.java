package com.obsatec.android.videoad;

import com.obsatec.android.activity.AppActivity;

/**
 * The screen that SplashScreenDialogAd opens to play a video ad: a plain screen, as no ad video
 * is played here.
 */
@Deprecated
public class VideoAdActivity extends AppActivity {
}
