/*
 * onCreate disables the download button and starts a background task that sets up the downloader
 * and reads the video's formats. On the main thread, showFormats sorts them into one audio format
 * and the best format per height, builds a quality radio button per height, and enables only the
 * choices that have formats. download then turns the checked type and quality into format ids and
 * sizes and hands them to YoutubeService.add. audioFormat and videoFormats are written only by
 * showFormats and read by download, and the button stays disabled until showFormats has run.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.proxy.youtubedl.VideoFormat;
import com.obsatec.android.proxy.youtubedl.VideoInfo;
import com.obsatec.android.proxy.youtubedl.YoutubeDL;
import com.obsatec.android.services.YoutubeService;
import com.obsatec.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Downloads a video: the video's formats come from YoutubeDL.getInfo; the user picks audio, video
 * or both and the video's quality, and the task goes to YoutubeService, saved in the torrents'
 * save folder. Ends with RESULT_OK once the task is added.
 */
public class YoutubeDownloadActivity extends AppActivity {

    /**
     * Started for a result, so the caller learns through RESULT_OK under this request code that a
     * task was added; download reads the title and url extras again later.
     */
    public static void show(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, YoutubeDownloadActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, ActivityResult.YoutubeDownloadActivity);
    }

    private RadioGroup typeGroup;
    private RadioGroup qualityGroup;
    private View downloadButton;
    private VideoFormat audioFormat;
    /** The best video format of each height, by height. */
    private final TreeMap<Integer, VideoFormat> videoFormats = new TreeMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_download);
        ((TextView) findViewById(R.id.video_title_text_view)).setText(getIntent().getStringExtra("title"));
        typeGroup = findViewById(R.id.radio_group1);
        qualityGroup = findViewById(R.id.radio_group_quality);
        downloadButton = findViewById(R.id.download_button);
        downloadButton.setEnabled(false);
        downloadButton.setOnClickListener(v -> download());
        // Audio alone has no quality to pick, so the quality list is hidden for it and shown for
        // both other types.
        typeGroup.setOnCheckedChangeListener((group, checkedId) ->
                qualityGroup.setVisibility(checkedId == R.id.radio_button_audio ? View.GONE : View.VISIBLE));

        String url = getIntent().getStringExtra("url");
        new AsyncTask<Void, Void, List<VideoFormat>>() {
            @Override
            protected List<VideoFormat> doInBackground(Void... voids) {
                try {
                    YoutubeDL.getInstance().init(getApplication());
                    return YoutubeDL.getInstance().getInfo(url).getFormats();
                } catch (Throwable e) {
                    Utils.printStackTrace(e);
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<VideoFormat> formats) {
                // onPostExecute runs on the main thread, so showFormats may touch the views here.
                showFormats(formats);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A format without a video codec is audio; of the audio the largest is kept, of the video the
     * largest of each height.
     */
    private void showFormats(List<VideoFormat> formats) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        for (VideoFormat format : formats) {
            if ("none".equals(format.getVcodec())) {
                // Only a strictly larger size replaces the kept format, so among formats of equal
                // size the first one seen stays.
                if (audioFormat == null || format.getFileSize() > audioFormat.getFileSize()) {
                    audioFormat = format;
                }
            } else if (format.getHeight() > 0) {
                VideoFormat best = videoFormats.get(format.getHeight());
                if (best == null || format.getFileSize() > best.getFileSize()) {
                    videoFormats.put(format.getHeight(), format);
                }
            }
        }
        // Highest height first, and only the first button added is checked, so the best quality is
        // the default; e.g. heights 360, 720 and 1080 give buttons 1080p (checked), 720p and 360p.
        for (Integer height : videoFormats.descendingKeySet()) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            // The tag holds the height key that download uses to find the format again.
            button.setTag(height);
            button.setText(height + "p");
            qualityGroup.addView(button);
            if (qualityGroup.getCheckedRadioButtonId() == View.NO_ID) {
                qualityGroup.check(button.getId());
            }
        }
        // A type is enabled only when its formats exist: audio needs an audio format, video needs
        // a height, and both need both.
        findViewById(R.id.radio_button_audio).setEnabled(audioFormat != null);
        findViewById(R.id.radio_button_video).setEnabled(!videoFormats.isEmpty());
        findViewById(R.id.radio_button_video_audio).setEnabled(audioFormat != null && !videoFormats.isEmpty());
        downloadButton.setEnabled(audioFormat != null || !videoFormats.isEmpty());
    }

    private void download() {
        int type = typeGroup.getCheckedRadioButtonId();
        View quality = qualityGroup.findViewById(qualityGroup.getCheckedRadioButtonId());
        // Video is null for the audio type or when no quality is checked; otherwise the checked
        // button's height tag picks the format from videoFormats.
        VideoFormat video = type == R.id.radio_button_audio || quality == null ? null : videoFormats.get((Integer) quality.getTag());
        // Audio is taken for both the audio and the video-plus-audio types, and it can still be
        // null when no audio format was found.
        VideoFormat audio = type == R.id.radio_button_video ? null : audioFormat;
        // With nothing to fetch, e.g. the video type and no quality checked, the screen just stays
        // open.
        if (video == null && audio == null) {
            return;
        }
        String title = getIntent().getStringExtra("title");
        // Characters not allowed in file names become underscores, and the extension is .m4a for
        // audio only, else .mp4; e.g. the title "A/B: C" with video gives "A_B_ C.mp4".
        String name = title.replaceAll("[\\\\/:*?\"<>|]", "_") + (video == null ? ".m4a" : ".mp4");
        File path = new File(PreferencesFragment.getTorrentSavePath(this), name);
        // A missing format goes as a null id and size 0, so the service gets the same argument
        // list for all three types.
        YoutubeService.add(this, Utils.createUUID(), getIntent().getStringExtra("url"), path.getPath(),
                video == null ? null : video.getFormatId(), video == null ? 0L : video.getFileSize(),
                audio == null ? null : audio.getFormatId(), audio == null ? 0L : audio.getFileSize(), title);
        // The caller, such as YoutubeSearchActivity, takes RESULT_OK to mean a task was added.
        setResult(RESULT_OK);
        finish();
    }
}
