/*
 * show passes the torrent's save folder and file names through the intent. onCreate keeps only the
 * names that exist under that folder and lists them; the click handler turns a File into a content
 * URI through FileProvider. It then guesses a MIME type from the extension and sends ACTION_VIEW
 * with read permission granted.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.obsatec.android.R;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.File;
import java.util.ArrayList;

/**
 * The download location of one torrent: its files that stand in the save folder; a click opens
 * one with the app the system picks for its type.
 */
public class DownloadsBrowserActivity extends AppActivity {

    private static final String EXTRA_SAVE_PATH = "save_path";
    private static final String EXTRA_FILES = "files";

    /**
     * Runs parallel to the adapter's name list: the same index holds the same file, which is how a
     * click position finds its File.
     */
    private final ArrayList<File> files = new ArrayList<>();

    public static void show(Activity activity, TorrentContainer torrentContainer) {
        Intent intent = new Intent(activity, DownloadsBrowserActivity.class);
        intent.putExtra(EXTRA_SAVE_PATH, torrentContainer.SavePath);
        // Read back with getStringArrayExtra, so this must be a String array.
        intent.putExtra(EXTRA_FILES, torrentContainer.filesNames);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_browser);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        setTitle(savePath);
        ArrayList<String> names = new ArrayList<>();
        for (String name : getIntent().getStringArrayExtra(EXTRA_FILES)) {
            File file = new File(savePath, name);
            // Missing files are left out of both lists together, keeping them aligned. Example:
            // names a, b, c with b gone gives files [a, c], and a click at position 1 opens c.
            if (file.exists()) {
                files.add(file);
                names.add(name);
            }
        }

        ListView listView = findViewById(R.id.file_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> open(files.get(position)));
    }

    private void open(File file) {
        // The authority is the package name plus ".provider" and must match the provider the app
        // declares. FileProvider rejects files outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        // Example: "movie.mkv" gives "mkv", which the system's MIME table maps to a video type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, a toast is shown instead of the activity
            // crashing.
            Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
        }
    }
}
