/*
 * show serializes a FileManagerConfig into the intent. onCreate reads its title, start path and
 * highlighted extensions, builds the storage list for the spinner, opens the start folder and
 * selects the matching storage. openFolder rebuilds the list as an optional "..", then sorted
 * folders, then sorted matching files. Taps either descend, go up or return the chosen file. The
 * storage spinner and the home menu item both jump to a storage root through openFolder.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obsatec.android.R;
import com.obsatec.android.dialogs.filemanager.FileManagerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A file picker: the storage spinner picks the storage, the list shows the current folder's
 * sub-folders and the files with the config's extensions; a tap on a folder opens it, ".." goes
 * up, a tap on a file returns it as a file:// URI string in the result's "returned_path" extra.
 */
public class SelectTorrentFileActivity extends AppActivity {

    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_RETURNED_PATH = "returned_path";

    /**
     * Required: onCreate uses it without a null check. Its extensions are compared with
     * getExtension's output, so they must be lower case with no dot, e.g. "torrent".
     */
    private FileManagerConfig config;
    /**
     * Index 0 is always the shared storage, which is the default start and the home target.
     */
    private List<String> storages;
    private TextView pathTextView;
    private ArrayAdapter<String> adapter;
    private File currentFolder;

    public static void show(Activity activity, FileManagerConfig config, int requestCode) {
        Intent intent = new Intent(activity, SelectTorrentFileActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void show(Fragment fragment, FileManagerConfig config, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SelectTorrentFileActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager_dialog);

        config = (FileManagerConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(config.title);

        pathTextView = findViewById(R.id.title_cur_folder_path);
        adapter = new ArrayAdapter<String>(this, R.layout.item_filemanager, R.id.file_name, new ArrayList<>());
        ListView listView = findViewById(R.id.file_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name = adapter.getItem(position);
            // ".." is only listed when a parent exists, so getParentFile is not null here.
            File file = name.equals("..") ? currentFolder.getParentFile() : new File(currentFolder, name);
            // Anything that is not a directory is returned as the result, including a file that
            // vanished since the list was built.
            if (file.isDirectory()) {
                openFolder(file);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RETURNED_PATH, Uri.fromFile(file).toString()));
                finish();
            }
        });

        storages = getStorages();
        ArrayAdapter<String> storageAdapter = new ArrayAdapter<>(this, R.layout.filemanager_storage_spinner_item,
                R.id.storage_path, storages);
        storageAdapter.setDropDownViewResource(R.layout.filemanager_storage_spinner_item_dropdown);
        Spinner spinner = findViewById(R.id.toolbar_spinner);
        spinner.setAdapter(storageAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also calls this for its initial selection and for setSelection. The
                // prefix test keeps those calls from leaving a deeper folder that is already under
                // the chosen storage.
                if (!currentFolder.getPath().startsWith(storages.get(position))) {
                    openFolder(new File(storages.get(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // This runs before the spinner's first selection callback, which comes after layout and
        // reads currentFolder. A null config.path starts at the shared storage.
        openFolder(new File(config.path != null ? config.path : storages.get(0)));
        // The spinner is matched to the first storage that prefixes the folder. If none does, it
        // stays at position 0, and its first callback then moves to that storage's root.
        for (int i = 0; i < storages.size(); i++) {
            if (currentFolder.getPath().startsWith(storages.get(i))) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * The shared storage and the root of each of the app's external storages.
     */
    private List<String> getStorages() {
        List<String> result = new ArrayList<>();
        // Added first, so it holds index 0.
        result.add(Environment.getExternalStorageDirectory().getPath());
        for (File dir : getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives null for storage that is not currently available.
            if (dir != null) {
                String path = dir.getPath();
                // Example: /storage/1234-ABCD/Android/data/pkg/files trims to /storage/1234-ABCD.
                // The primary volume trims to the shared storage path already present, and the
                // contains check drops that duplicate.
                int index = path.indexOf("/Android/data/");
                String root = index > 0 ? path.substring(0, index) : path;
                if (!result.contains(root)) {
                    result.add(root);
                }
            }
        }
        return result;
    }

    private void openFolder(File folder) {
        currentFolder = folder;
        pathTextView.setText(folder.getPath());
        List<String> dirs = new ArrayList<>();
        List<String> files = new ArrayList<>();
        // Null when the folder can't be listed, leaving only "..", if any.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    dirs.add(child.getName());
                } else if (config.highlightFileTypes.contains(getExtension(child.getName()))) {
                    files.add(child.getName());
                }
            }
        }
        // Natural String order is case-sensitive, so upper-case names come before lower-case ones,
        // e.g. "B" before "a".
        Collections.sort(dirs);
        Collections.sort(files);
        adapter.clear();
        if (folder.getParentFile() != null) {
            adapter.add("..");
        }
        adapter.addAll(dirs);
        adapter.addAll(files);
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Examples: "Movie.TORRENT" gives "torrent", "a.tar.gz" gives "gz", and "noext" gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filemanager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filemanager_home_menu) {
            // Goes to the shared storage root; the spinner's selection is left unchanged.
            openFolder(new File(storages.get(0)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
