/*
 * Shows a dialog that lists the readable folders and .torrent files on the device's storages, so
 * the user can browse and pick one file. onViewCreated loads the MIME table and adds one radio
 * button per storage, each tagged with its starting folder. Checking the first button starts the
 * first listing. startNewTask cancels the previous FillCurrentDirTask and runs a new one in the
 * background; its onPostExecute fills the list, the path label and the Up state, or closes the
 * dialog if the folder can't be listed. Choosing a torrent entry sends its path to the static
 * listener, and choosing a folder or ".." opens it.
 */
package com.obsatec.android.dialogs;

import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.MimeTypeParser;
import com.obsatec.android.file.MimeTypes;
import com.obsatec.android.file.Option;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.utils.ITaskError;
import com.obsatec.android.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * File picker for .torrent files, working like the save-path picker but listing files by MIME type
 * as well.
 */
public class SelectTorrentFileDialogFragment extends DialogFragment
            implements AdapterView.OnItemClickListener, ITaskError {

    public static final String ARG_TITLE = "title";
    /**
     * Static, replaced by each newInstance call; onItemClick calls it without a null check.
     */
    private static IOnTorrentFileSelectedListener mListener;

	/**
	 * Filled in onViewCreated; it gives one radio button per entry, and the task checks it to tell
	 * whether a folder is a storage root.
	 */
	private ArrayList<File> storages;
    private ListView listView;
    private TextView tvPath;
    private ImageView ivUp;
    private TextView tvCancel;
    /**
     * Holds the latest listing task, so startNewTask and onDestroyView can cancel it.
     */
    private FillCurrentDirTask dirTask;

    /**
     * Set in doInBackground and read in onPostExecute; it is true only when the listed folder is
     * not a storage root.
     */
    private boolean levelUpFlag = false;

    /**
     * Maps file names to MIME types; the task uses it to pick out torrent files.
     */
    private MimeTypes mMimeTypes;
    /**
     * Set before each task runs; onPostExecute shows it as the path and Up climbs from it.
     */
    private File currentDir;

    /**
     * The listener goes into a static field, so each call replaces the listener that every
     * instance of this dialog will use.
     */
    public static SelectTorrentFileDialogFragment newInstance(int title, IOnTorrentFileSelectedListener listener) {

        mListener = listener;
        SelectTorrentFileDialogFragment frag = new SelectTorrentFileDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        frag.setArguments(args);

        return frag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogInOutAnimation_Window;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout with dialog content
        return inflater.inflate(R.layout.dialog_select_torrent_file, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Must run before any listing task, since the task reads mMimeTypes for each file.
        getMimeTypes();

        storages = MediaGetActivity.getStorages(getActivity());

        ivUp = (ImageView) view.findViewById(R.id.ivBtnBack);
        ivUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onPostExecute enables Up only when the listing added a ".." entry, which happens
				// only below a storage root.
				startNewTask(currentDir.getParentFile());
			}
		});

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.srcRadioGroup);

        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		getDialog().cancel();
			};
		});
        // set correct download paths
        for (File f : storages) {
            RadioButton rb_temp = new RadioButton(getActivity());

            // Starts at the downloads folder when it exists and its path contains this storage's
            // path; otherwise at the storage root.
            File dp = new File(MediaGetDownloadService.getDownloadsFolderPath());
            // This is a substring test: with a downloads folder of /sdcard/Download, the storage
            // /sdcard starts there if it exists, while a storage /ext starts at /ext.
            if (!dp.getPath().contains(f.getPath()) ||
                    !dp.exists()) {
                dp = f;
            }
            rb_temp.setTag(dp);

            // Labels follow the storage order, such as "# 0" and "# 1".
            rb_temp.setText("# " + storages.indexOf(f));
            radioGroup.addView(rb_temp);
        }

        listView = (ListView) view.findViewById(R.id.listView);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag, set in the loop above, is the folder to open.
                RadioButton btn = (RadioButton) group.findViewById(checkedId);
                startNewTask((File) btn.getTag());
            }
        });

        tvPath = (TextView) view.findViewById(R.id.TextViewPath);

        listView.setOnItemClickListener(this);

        // Checking the first button triggers the listener and loads its folder; with no storages
        // nothing loads.
        RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
        if (rb != null) {
            rb.setChecked(true);
        }

    }

    /**
     * Unlike the save-path picker, this makes no write check, since a file is only read here.
     */
    private void startNewTask(File file) {
		currentDir = file;

		// open another directory
        if (dirTask != null) {
            // A cancelled task skips onPostExecute, so a slow earlier listing can't replace the
            // newer one.
            dirTask.cancel(true);
        }
        dirTask = new FillCurrentDirTask(this);
        dirTask.execute(currentDir);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter returns the same Option list the task built, with ".." at position 0 when it
        // is present.
        Option _option = (Option) listView.getAdapter().getItem(position);
        // Torrent entries are told apart from folders by their description string id.
        if (_option.getFileTypeDescriptionId() == R.string.label_torrent_file) {
            // The path is absolute, because the task built each Option from getAbsolutePath.
            mListener.onTorrentFileSelected(_option.getPath());
            getDialog().dismiss();
        } else {
        	// Folders and the ".." entry both land here and become the new folder.
        	startNewTask(new File(_option.getPath()));
        }

    }

    private class FillCurrentDirTask extends AsyncTask<File, Void, List<Option>> {

        private ITaskError ite;

        public FillCurrentDirTask(ITaskError ite) {
            this.ite = ite;
        }

        @Override
        protected List<Option> doInBackground(File... taskDir) {

            // A raw List is used so the method can return null when the folder can't be listed.
            List dir;

            // listFiles returns null for a path that is unreadable, missing or not a directory.
            File[] dirs = taskDir[0].listFiles();

            if (dirs == null) {
                dir = null;
            }
            else {
                dir = new ArrayList<Option>();
                List<Option> fls = new ArrayList<Option>();
                try {
                    for (File ff : dirs) {
                        // A hidden folder, an unreadable folder or a plain file goes on to the
                        // MIME check.
                        if (ff.isDirectory() && ff.canRead()
                                && !ff.getName().startsWith(".")) {
                            dir.add(new Option(
                                    ff.getName(),
                                    R.string.label_folder,
                                    ff.getAbsolutePath(),
                                    R.mipmap.ic_list_item_folder));
                        }
                        else if (mMimeTypes.getMimeType(ff.getName())
                                .equals("application/x-bittorrent")) {
                              // Torrent files are kept in a separate list, so they sort after all
                              // the folders.
                              fls.add(new Option(
                            		ff.getName(),
									R.string.label_torrent_file,
									ff.getAbsolutePath(),
									R.mipmap.ic_list_item_torrent_file));
                        }
                    }
                } catch (Exception e) {
                }

                // Folders and torrent files are sorted apart, so all folders come first, then
                // files, then ".." is added at the top.
                Collections.sort(dir);
                // The order comes from Option's own compareTo.
                Collections.sort(fls);

                dir.addAll(fls);

                // ".." only appears below a storage root, which bounds the Up button.
                if (!StorageUtils.check(storages, taskDir[0].getPath())) {
                    // For example, listing /sdcard/Download makes ".." point to /sdcard.
                    dir.add(0, new Option(
                    		"..",
                    		R.string.label_parent_directory,
                    		taskDir[0].getParent(),
                    		R.mipmap.ic_list_item_folder));
                    // Written on the background thread; AsyncTask runs onPostExecute after
                    // doInBackground, so the value is ready when it is read.
                    levelUpFlag = true;
                } else {
                    levelUpFlag = false;
                }

            }
            return dir;

        }

        @Override
        protected void onPostExecute(List<Option> result) {

        	if (result != null) {
	            // The adapter is rebuilt for each listing, not updated in place.
	            FileArrayAdapter adapter = new FileArrayAdapter(getActivity(),
	                    R.layout.list_item_file, result);
	            listView.setAdapter(adapter);
	            // This uses currentDir, not the task's own argument; they match because
	            // startNewTask cancels any older task.
	            tvPath.setText(currentDir.getPath());
	            if (levelUpFlag) {
	            	ivUp.setEnabled(true);
	            } else {
	            	ivUp.setEnabled(false);
	            }
            } else {
        		// A null result means the folder couldn't be listed, and close dismisses the
        		// dialog.
        		ite.close();
        	}

        }

    }

    /**
     * Parses the bundled mimetypes XML resource into mMimeTypes through MimeTypeParser.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        }
        catch (XmlPullParserException e) {
            // A broken bundled MIME table is fatal, since no file could be classified.
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        }
        catch (IOException e) {
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

	/**
	 * The ITaskError callback; the listing task calls it when a folder can't be read.
	 */
	@Override
	public void close() {
		dismiss();
	}

    @Override
    public void onDestroyView() {
        // Cancelling here stops a pending onPostExecute from touching list and path views that are
        // gone.
        if (dirTask != null) {
            dirTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Receives the absolute path of the chosen torrent file, just before the dialog is dismissed.
     */
    public interface IOnTorrentFileSelectedListener {
        public void onTorrentFileSelected(String torrentFullFileName);
    }
}
