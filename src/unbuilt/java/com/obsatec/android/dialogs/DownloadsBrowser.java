/*
 * Shows a dialog for browsing a download's folder tree, starting at a given root directory. It
 * lists only the files and folders named in a supplied list of relative paths, and it opens
 * finished files in an external viewer. The factory packs the root path, the relative paths, the
 * title and the per-file downloaded and total byte counts into the arguments. onViewCreated builds
 * a whitelist of names from those paths and starts the first listing. Each listing runs in
 * FillCurrentDirTask, which hands sorted Options to the list adapter. Tapping a folder, the ".."
 * entry or the up button starts a new listing, while tapping a file checks its byte counts before
 * sending a VIEW intent.
 */
package com.obsatec.android.dialogs;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.MimeTypeParser;
import com.obsatec.android.file.MimeTypes;
import com.obsatec.android.file.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadsBrowser extends DialogFragment implements
        AdapterView.OnItemClickListener {

    public static final String TAG = "DownloadsBrowser";
    /**
     * Argument keys written by newInstance and read in onViewCreated, the listing task and
     * onItemClick.
     */
    public static final String FILES_LIST = "f_files";
    public static final String FILES_PATH = "f_path";
    public static final String FILES_TITLE = "f_title";
    public static final String FILES_LIST_DOWNLOADED = "f_files_dl";
    public static final String FILES_LIST_TOTAL = "f_files_total";

    /**
     * Directory of the latest listing request; it is set before the task starts, so onPostExecute
     * shows it in tvPath and the up button moves to its parent.
     */
    private File currentDir;
    private TextView tvPath;
    private FillCurrentDirTask dirTask;
    /**
     * Written in doInBackground and read in onPostExecute to enable the up button; it is true only
     * when the listed directory differs from the root path.
     */
    private boolean levelUpFlag = false;
    private ImageView ivUp;
    private ListView listView;
    private TextView tvCancel;
    private List<String> filesList;
    private MimeTypes mMimeTypes;
    /**
     * Whitelist of names a directory entry must match to be shown (filled in onViewCreated).
     */
    private List<String> tcItems;
    /**
     * downloaded and total are indexed in parallel with filesList, so index i holds the byte
     * counts of the i-th relative path.
     */
    private long[] downloaded;
    private long[] total;

    public DownloadsBrowser() {
        // Requires empty public constructor
    }

    /**
     * cname becomes the title and path the root; files, downloadedSize and totalSize must have the
     * same length and order, because onItemClick reads both arrays at the index found in files.
     */
    public static DownloadsBrowser newInstance(String cname, String path,
            String[] files, long[] downloadedSize, long[] totalSize) {

        DownloadsBrowser f = new DownloadsBrowser();
        Bundle b = new Bundle();
        b.putString(FILES_PATH, path);
        b.putStringArray(FILES_LIST, files);
        b.putString(FILES_TITLE, cname);
        b.putLongArray(FILES_LIST_DOWNLOADED, downloadedSize);
        b.putLongArray(FILES_LIST_TOTAL, totalSize);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.MediaGetDialogInOutAnimation_Window;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.files_browser, container, false);
        listView = (ListView) v.findViewById(R.id.listView);
        tvPath = (TextView) v.findViewById(R.id.TextViewPath);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMimeTypes();
        filesList = Arrays.asList(getArguments().getStringArray(FILES_LIST));

        TextView title = (TextView) view.findViewById(R.id.filesBrowserTitle);
        title.setText(getArguments().getString(FILES_TITLE));
        downloaded = getArguments().getLongArray(FILES_LIST_DOWNLOADED);
        total = getArguments().getLongArray(FILES_LIST_TOTAL);

        // Every path segment of each entry is added once, and then each full entry is added; for
        // example "Album/cd1/a.mp3" contributes "Album", "cd1", "a.mp3" and "Album/cd1/a.mp3".
        tcItems = new ArrayList<String>();
        for (String fl : filesList) {
            String[] temp = fl.split("/");
            for (String ss : temp) {
                if (!tcItems.contains(ss)) {
                    tcItems.add(ss);
                }
            }
        }
        tcItems.addAll(filesList);// also match entries by their full relative path

        ivUp = (ImageView) view.findViewById(R.id.ivBtnBack);
        ivUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lists the parent of whatever directory is currently shown; the button is enabled
                // only when that directory is not the root.
                startNewTask(currentDir.getParentFile());
            }
        });

        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        // The first listing starts at the root path from the arguments.
        startNewTask(new File(getArguments().getString(FILES_PATH)));
    }

    /**
     * Cancels any listing still running, so a slower result for an earlier directory cannot
     * overwrite the adapter after a newer request.
     */
    private void startNewTask(File file) {
        currentDir = file;
        if (dirTask != null) {
            dirTask.cancel(true);
        }
        dirTask = new FillCurrentDirTask();
        dirTask.execute(currentDir);
    }

    private class FillCurrentDirTask extends
            AsyncTask<File, Void, List<Option>> {

        @Override
        protected List<Option> doInBackground(File... taskDir) {
            // listFiles returns null when the path is not a readable directory; the null result
            // then makes onPostExecute dismiss the dialog.
            File[] dirs = taskDir[0].listFiles();
            List<Option> dir = null;
            if (dirs != null) {
                dir = new ArrayList<Option>();
                List<Option> fls = new ArrayList<Option>();
                try {
                    for (File ff : dirs) {
                        // Matching uses the bare entry name only, so an entry passes if its name
                        // appears anywhere in the whitelist, whatever its depth.
                        if (tcItems.contains(ff.getName())) {
                            if (ff.isDirectory()) {
                                dir.add(new Option(ff.getName(),
                                        R.string.label_folder, ff
                                                .getAbsolutePath(),
                                        R.mipmap.ic_list_item_folder));
                            } else {
                                // Every non-directory entry gets the torrent-file label id, which
                                // onItemClick uses to tell openable files from folders.
                                fls.add(new Option(ff.getName(),
                                        R.string.label_torrent_file, ff
                                                .getAbsolutePath(),
                                        R.mipmap.ic_list_item_torrent_file));
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Sorting uses Option's own ordering; folders are sorted separately and placed
                // ahead of files.
                Collections.sort(dir);
                Collections.sort(fls);
                dir.addAll(fls);
                // The ".." entry is added only below the root, detected by comparing the root
                // string with the listed path; it carries the folder label, so tapping it lists
                // the parent.
                if (!getArguments().getString(FILES_PATH).equals(
                        taskDir[0].getPath())) {
                    dir.add(0, new Option("..", R.string.label_parent_directory,
                            taskDir[0].getParent(),
                            R.mipmap.ic_list_item_folder));
                    levelUpFlag = true;
                } else {
                    levelUpFlag = false;
                }
            }
            return dir;
        }

        @Override
        protected void onPostExecute(List<Option> result) {

            // A null result means the directory could not be listed, and the dialog is then
            // closed; isAdded guards against dismissing a fragment that is already detached.
            if (result != null) {
                FileArrayAdapter adapter = new FileArrayAdapter(getActivity(),
                        R.layout.list_item_file, result);
                listView.setAdapter(adapter);
                tvPath.setText(currentDir.getPath());
                if (levelUpFlag) {
                    ivUp.setEnabled(true);
                } else {
                    ivUp.setEnabled(false);
                }

            } else if (DownloadsBrowser.this.isAdded()) {// check if Fragment is
                                                         // still alive
                DownloadsBrowser.this.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // An analytics event is sent for every tap, whether it is on a file, a folder or "..".
        Option _option = (Option) listView.getAdapter().getItem(position);
        MediaGetActivity mgAct = ((MediaGetActivity) getActivity());
        Tracker mGATracker = mgAct.getGATracker();
        mGATracker
                .send(new HitBuilders.EventBuilder().setCategory("Torrent_Control")
                        .setAction("Open_File").build());
        if (_option.getFileTypeDescriptionId() == R.string.label_torrent_file) {
            String fpath = _option.getPath();

            // Files whose type is not in the parsed mime table are ignored without feedback.
            String mimetype = mMimeTypes.getMimeType(fpath);
            if (mimetype == null) {
                return;
            }
            // Finds the first relative path ending with the tapped name, so "Album/cd1/a.mp3"
            // matches a tap on "a.mp3"; when two entries share a name, the earlier one decides
            // readiness.
            int index = -1;
            for (String z : filesList) {
                if (z.endsWith(_option.getName())) {
                    index = filesList.indexOf(z);
                    break;
                }
            }
            // A file counts as incomplete while fewer bytes are downloaded than its total; it then
            // gets a toast instead of being opened.
            if (downloaded[index] < total[index]) {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        getResources().getString(R.string.file_not_ready_1)
                                + " \"" + _option.getName() + "\" "
                                + getResources()
                                        .getString(R.string.file_not_ready_2),
                        Toast.LENGTH_LONG).show();
                return;
            }
            File f;
            try {
                f = new File(fpath);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                // Sends a file URI with the parsed mime type, so the system picks a viewer for
                // that type.
                i.setDataAndType(Uri.fromFile(f), mimetype);
                startActivity(i);
            } catch (Exception e) {
            }
        } else {
            // Folders and ".." have no torrent-file label and start a new listing of their path.
            startNewTask(new File(_option.getPath()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a listing still in flight when the fragment is destroyed, so its result is not
        // delivered to a dead view.
        if (dirTask != null) {
            dirTask.cancel(true);
        }
    }

    /**
     * Parses the mimetypes XML resource into mMimeTypes; it must run before any tap, which is why
     * onViewCreated calls it first. Any parse or I/O failure is rethrown unchecked and ends view
     * creation.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();

        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);

        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            throw new RuntimeException(
                    "PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            throw new RuntimeException(
                    "PreselectedChannelsActivity: IOException");
        }

    }

}
