/*
 * onCreate wires the list and the back and ok buttons to currentFolder. It then picks the start
 * folder from saved state or the intent and opens it. openFolder is the only place that changes
 * currentFolder and the list, so the ok result and the saved state always match the folder on
 * screen. The same "path" key carries the input, the saved state and the result.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsatec.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A folder chooser: shows the current folder and its sub-folders; a tap opens a sub-folder, the
 * back button goes up one level and the ok button returns the current folder in the result's
 * "path" extra (request code REQUEST_CODE).
 */
public class SelectSavePathActivity extends AppActivity {

    /**
     * One key for three uses: the intent's starting path, the saved instance state and the result
     * extra.
     */
    private static final String EXTRA_PATH = "path";

    /** PreferencesFragment.onActivityResult takes the chosen folder under request code 3. */
    public static final int REQUEST_CODE = 3;

    private TextView pathTextView;
    private ArrayAdapter<String> adapter;
    /**
     * Set only by openFolder and never null after onCreate; the buttons and onSaveInstanceState
     * depend on that.
     */
    private File currentFolder;

    public static void show(Fragment fragment, String path) {
        // The fragment variant delivers the result to the fragment's onActivityResult rather than
        // the host activity's.
        fragment.startActivityForResult(createIntent(fragment.getContext(), path), REQUEST_CODE);
    }

    public static void show(Activity activity, String path) {
        activity.startActivityForResult(createIntent(activity, path), REQUEST_CODE);
    }

    private static Intent createIntent(Context context, String path) {
        Intent intent = new Intent(context, SelectSavePathActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_save_path);
        setTitle(R.string.select_folder_to_save);

        pathTextView = findViewById(R.id.title_cur_folder_path);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = findViewById(R.id.file_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                openFolder(new File(currentFolder, adapter.getItem(position))));

        findViewById(R.id.back_button).setOnClickListener(v -> {
            File parent = currentFolder.getParentFile();
            // At the root the parent is null, so Back does nothing there.
            if (parent != null) {
                openFolder(parent);
            }
        });

        findViewById(R.id.ok_button).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, currentFolder.getAbsolutePath()));
            finish();
        });

        // Saved state wins, so after rotation the screen reopens the folder the user browsed to,
        // not the one it was started with.
        String path = savedInstanceState != null ? savedInstanceState.getString(EXTRA_PATH)
                : getIntent().getStringExtra(EXTRA_PATH);
        // a path that is gone (or no path) starts from its nearest existing folder, else the root
        File folder = new File(path != null ? path : "/").getAbsoluteFile();
        // Example: starting at /storage/x/gone/deeper, where only /storage/x exists, climbs two
        // levels and opens /storage/x. The loop always ends, because the root has no parent.
        while (!folder.isDirectory() && folder.getParentFile() != null) {
            folder = folder.getParentFile();
        }
        openFolder(folder);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PATH, currentFolder.getAbsolutePath());
    }

    private void openFolder(File folder) {
        currentFolder = folder;
        pathTextView.setText(folder.getAbsolutePath());

        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null for a folder that can't be listed. The list is then empty, but
        // the folder stays current and can still be chosen with ok.
        File[] subFolders = folder.listFiles(File::isDirectory);
        if (subFolders != null) {
            for (File subFolder : subFolders) {
                names.add(subFolder.getName());
            }
        }
        // Case-insensitive so names mix regardless of case. Example: Music, movies, DCIM sorts to
        // DCIM, movies, Music.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // Clearing and refilling the adapter refreshes the list on screen.
        adapter.clear();
        adapter.addAll(names);
    }
}
