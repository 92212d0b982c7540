/*
 * Lets the user pick a writable folder as the torrent save location and reports its path to a
 * listener. onViewCreated builds one radio button per storage, each tagged with a starting folder,
 * and checks the one that overlaps the saved default path. Every navigation step (radio choice,
 * list item, Up, new folder) goes through startNewTask. startNewTask updates currentDir, enables
 * or disables the choose and new-folder controls by writability, and replaces the running
 * FillCurrentDirTask. That task lists visible, readable subfolders in the background and fills the
 * list, or closes the dialog through ITaskError when the folder can't be listed.
 */
package com.obsatec.android.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.Option;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.utils.ITaskError;
import com.obsatec.android.utils.StorageUtils;
import com.obsatec.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectSaveToPathDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener, ITaskError {

    public static final String ARG_TITLE = "title";
    /**
     * Static because the listener can't go into the arguments bundle; each newInstance call
     * replaces it for all instances, and it may be null, which the choose button checks.
     */
    private static IOnTorrentSavePathSelectedListener mListener = null;

	private ArrayList<File> storages;
    private ListView listView;
    private TextView tvPath;
    private File currentDir;
    private TextView cantSaveMsg;
    private TextView tvOk;
    private FillCurrentDirTask dirTask;
    private ImageView ivNewFolder;
    private ImageView ivUp;
        
    /**
     * Written by FillCurrentDirTask in the background and read in its onPostExecute, so the Up
     * button is enabled only when a ".." entry was added.
     */
    private boolean levelUpFlag = false;

    public static SelectSaveToPathDialogFragment newInstance(int title, IOnTorrentSavePathSelectedListener listener) {

        mListener = listener;
        SelectSaveToPathDialogFragment frag = new SelectSaveToPathDialogFragment();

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
        // Set here rather than in onCreate because the dialog and its window exist by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogInOutAnimation_Window;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout with dialog content
        return inflater.inflate(R.layout.dialog_select_torrent_save_path, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        storages = MediaGetActivity.getStorages(getActivity());
        
        ivNewFolder = (ImageView) view.findViewById(R.id.ivNewFolder);
        ivNewFolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (currentDir == null) return;
				final EditText input = new EditText(getActivity());
				input.setMaxLines(1);
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_create_folder)
				.setMessage(R.string.dialog_message_enter_folder_name)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    
				    public void onClick(DialogInterface dialog, int whichButton) {
				        Editable value = input.getText();
				        
				        // The typed name is used as-is under currentDir; the result of mkdir is
				        // ignored, and relisting currentDir shows the folder if it was created.
				        File newFolder = new File(currentDir, value.toString());
				        newFolder.mkdir();
				        
				        startNewTask(currentDir);
				    }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				    
				    public void onClick(DialogInterface dialog, int whichButton) {
				    }
				}).show();
				
			}
		});
        
        ivUp = (ImageView) view.findViewById(R.id.ivSaveToBtnBack);
        ivUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentDir == null) return;
				// Moves to the parent folder; the Up button is enabled only while the listing
				// shows a ".." entry.
				startNewTask(currentDir.getParentFile());
			}
		});        
        
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.srcRadioGroup);

        // set correct download paths
        for (File f : storages) {
            RadioButton rb_temp = new RadioButton(getActivity());

            String curDirPath = f.getPath();

            File dlFolder = new File(curDirPath + "/Download");
            File appFolder = new File(curDirPath + "/Android/data/" + getActivity().getPackageName());

            // Tag choice for a writable storage S: S/Download if it exists or can be created, else
            // the app's folder under S/Android/data if it exists, else S itself. A non-writable
            // storage skips the Download attempt. Example: a writable S with no Download folder
            // and a successful mkdir gets S/Download.
            if (Utils.testFolder(curDirPath)) {
                // try to create download folder if it doesn't exist
                if (dlFolder.exists()) {
                    rb_temp.setTag(dlFolder);
                } else if (dlFolder.mkdir()) {
                    rb_temp.setTag(dlFolder);
                } else if (appFolder.exists()){
                    rb_temp.setTag(appFolder);
                } else
                    rb_temp.setTag(f);
            } else {
                if (appFolder.exists())
                    rb_temp.setTag(appFolder);
                else
                    rb_temp.setTag(f);
            }

            // Labels are "# 0", "# 1" and so on by position; indexOf returns the first match, so
            // duplicate storage entries share a number.
            rb_temp.setText("# " + storages.indexOf(f));
            radioGroup.addView(rb_temp);
        }

        // Attached before the default is checked below, so that check fires this listener and
        // starts the first listing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btn = (RadioButton) group.findViewById(checkedId);
                startNewTask((File) btn.getTag());
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        tvPath = (TextView) view.findViewById(R.id.TextViewPath);

        listView.setOnItemClickListener(this);

        cantSaveMsg = (TextView) view.findViewById(R.id.cantSaveLabel);

        tvOk = (TextView) view.findViewById(R.id.tvOK);
        tvOk.setText(R.string.dialog_btn_choose);
        tvOk.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		if (currentDir == null) return;
        		// Writability is checked again at choose time; only when the check passes is the
        		// listener called and the dialog closed.
        		if (!Utils.testFolder(currentDir.getPath())) {
	        		Toast.makeText(getActivity(), getResources().getString(R.string.no_rights),
		        			Toast.LENGTH_SHORT).show();
        		} else {
	            	if (mListener != null) {
	        			mListener.onTorrentSavePathSelected(currentDir.getPath());
	        		}
	        		getDialog().cancel();
        		}
			};
		});

        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		getDialog().cancel();
			};
		});

        String defaultPath=MediaGetPreferences.GetTorrentSavePath();

        for (int i=0;i<radioGroup.getChildCount();i++) {
            File f = (File) radioGroup.getChildAt(i).getTag();
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            Log.d("ASDASD", "path: " + f.getPath());
            // default save path and this storage folder overlap
            if (defaultPath.contains(f.getPath()) ||
                f.getPath().contains(defaultPath) ||
                defaultPath.contains(storages.get(i).getPath())) {
                // Retagged before checking, so the change listener opens the default folder itself
                // rather than the storage's starting folder.
                rb.setTag(new File(defaultPath));
                rb.setChecked(true);
            }
        }
    }
    
    /**
     * Single entry point for navigation; it sets currentDir first because the choose, Up and
     * new-folder handlers and the task's onPostExecute all read it.
     */
    private void startNewTask(File file) {
    	currentDir = file;
    	
        // if we can't write on this device - we can't choose it in dialog.
        if (!Utils.testFolder(file.getPath())) {
            cantSaveMsg.setVisibility(View.VISIBLE);
            tvOk.setEnabled(false);
            ivNewFolder.setEnabled(false);
        } else {
            cantSaveMsg.setVisibility(View.GONE);
            tvOk.setEnabled(true);
            ivNewFolder.setEnabled(true);
        }  
        
        // open another directory
        if (dirTask != null) {
            // Cancelling the previous listing keeps its onPostExecute from running, so a slow
            // earlier folder can't overwrite the list for the new one.
            dirTask.cancel(true);
        }
        dirTask = new FillCurrentDirTask(this);
        dirTask.execute(currentDir);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Option _option = (Option) listView.getAdapter().getItem(position);
        
        // The ".." entry carries the parent's path, so picking it navigates up like the Up button.
        startNewTask(new File(_option.getPath()));
    }

    public interface IOnTorrentSavePathSelectedListener {
        public void onTorrentSavePathSelected(String torrentFullFileName);
    }

    private class FillCurrentDirTask extends AsyncTask<File, Void, List<Option>> {

        private ITaskError ite;
        
        public FillCurrentDirTask(ITaskError ite) {
            this.ite = ite;
        }

        @Override
        protected List<Option> doInBackground(File... taskDir) {
            
            List dir;

            // listFiles returns null when the path isn't a listable directory; returning null then
            // makes onPostExecute close the whole dialog.
            File[] dirs = taskDir[0].listFiles();

            if (dirs == null) {
                dir = null;
            }
            else {
                dir = new ArrayList<Option>();
                List<Option> fls = new ArrayList<Option>();
                try {
                    for (File ff : dirs) {
                        // Keeps only readable directories whose names don't start with a dot; any
                        // exception while scanning ends the scan with the entries gathered so far.
                        if (ff.isDirectory() && ff.canRead() && !ff.getName().startsWith(".")) {
                            dir.add(new Option( ff.getName(),
                                                R.string.label_folder,
                                                ff.getAbsolutePath(),
                                                R.mipmap.ic_list_item_folder));

                        }
                    }
                } catch (Exception e) {
                }

                // Sorted by Option's own ordering before the ".." entry is inserted at index 0, so
                // ".." stays first.
                Collections.sort(dir);
                Collections.sort(fls);

                dir.addAll(fls);

                // When StorageUtils.check does not match this path against the storages, a ".."
                // entry pointing to the parent goes first and the Up button will be enabled.
                if (!StorageUtils.check(storages, taskDir[0].getPath())) {
                    dir.add(0, new Option(
                    		"..",
                    		R.string.label_parent_directory,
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
        	
        	if (result != null) {
	            FileArrayAdapter adapter = new FileArrayAdapter(getActivity(),
	                    R.layout.list_item_file, result);
	            listView.setAdapter(adapter);
	            // Shows currentDir, which startNewTask set to this task's folder before starting
	            // it.
	            tvPath.setText(currentDir.getPath());
	            if (levelUpFlag) {
	            	ivUp.setEnabled(true);
	            } else {
	            	ivUp.setEnabled(false);
	            }
        	} else {
        		// The listing failed, so the dialog is dismissed through ITaskError.close.
        		ite.close();
        	}

        }

    }
	
	@Override
	public void close() {
		dismiss();
	}
}
