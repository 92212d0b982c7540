/*
 * Provides a folder browser for choosing where torrents are saved. onViewCreated adds one radio
 * button per storage, tags each with a starting folder, and checks the button that matches the
 * saved preference path. Checking a storage, tapping a list row, going up and creating a folder
 * all go through startNewTask. That method sets currentDir, enables or disables OK and new-folder
 * according to Utils.testFolder, and runs FillCurrentDirTask to list subfolders in the background.
 * OK passes currentDir's path to the parent fragment if it implements
 * IOnTorrentSavePathSelectedListener.
 */
package com.obsatec.android.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import com.obsatec.android.utils.IOnTorrentSavePathSelectedListener;
import com.obsatec.android.utils.StorageUtils;
import com.obsatec.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectSavePathDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    public static final String TAG = "SelectSavePathDialog";

    private ImageView ivNewFolder;
    private ImageView ivUp;
    private ListView listView;
    private TextView tvPath;
    /**
     * Set only by startNewTask, and null until a storage is checked. The OK handler reads it as
     * the chosen path.
     */
    private File currentDir;
    /**
     * Only the latest listing task is kept, and startNewTask cancels the previous one before
     * starting another.
     */
    private FillCurrentDirTask dirTask;
    /**
     * Written by doInBackground and read by onPostExecute to enable the up button only when a ".."
     * row was added.
     */
    private boolean levelUpFlag = false;
    private TextView cantSaveMsg;
    private TextView tvOk;
    /**
     * Used to label the radio buttons and, through StorageUtils.check, to decide which folders
     * count as storage roots with no ".." row.
     */
    private ArrayList<File> storages;

    public static SelectSavePathDialog newInstance(String parentTag) {

        SelectSavePathDialog f = new SelectSavePathDialog();

        Bundle b = new Bundle();
        b.putString("parent.fragment.tag", parentTag);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogInOutAnimation_Window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_torrent_save_path, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.srcRadioGroup);
        ivNewFolder = (ImageView) view.findViewById(R.id.ivNewFolder);
        ivUp = (ImageView) view.findViewById(R.id.ivSaveToBtnBack);
        listView = (ListView) view.findViewById(R.id.listView);
        tvPath = (TextView) view.findViewById(R.id.TextViewPath);
        cantSaveMsg = (TextView) view.findViewById(R.id.cantSaveLabel);
        tvOk = (TextView) view.findViewById(R.id.tvOK);

        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        ivNewFolder.setOnClickListener(this);
        ivUp.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);
        tvOk.setOnClickListener(this);
        storages = MediaGetActivity.getStorages(getActivity());
        // The starting folder depends on the storage. If the storage passes Utils.testFolder, it
        // is an existing Download folder, then a newly created one, then the app's data folder,
        // then the root. Otherwise it is the app data folder if it exists, else the root. Example:
        // a storage /storage/emulated/0 that passes the test and has no Download folder, where
        // mkdir succeeds, is tagged /storage/emulated/0/Download.
        for (File f : storages) {
            RadioButton rb_temp = new RadioButton(getActivity());
            String curDirPath = f.getPath();
            File dlFolder = new File(curDirPath + "/Download");
            File appFolder = new File(curDirPath + "/Android/data/" + getActivity().getPackageName());
            if (Utils.testFolder(getContext(), curDirPath)) {
                if (dlFolder.exists()) {
                    rb_temp.setTag(dlFolder);
                } else {
                    if (dlFolder.mkdir()) {
                        rb_temp.setTag(dlFolder);
                    } else {
                        if (appFolder.exists()) {
                            rb_temp.setTag(appFolder);
                        } else {
                            rb_temp.setTag(f);
                        }
                    }
                }

            } else {
                if (appFolder.exists()) {
                    rb_temp.setTag(appFolder);
                } else {
                    rb_temp.setTag(f);
                }

            }
            // Labels are "# 0", "# 1" and so on, from the storage's position in the list.
            rb_temp.setText("# " + storages.indexOf(f));
            // Adding a button does not check it, so no listing starts until a button is checked
            // below or by the user.
            radioGroup.addView(rb_temp);
        }
        String defaultPath = MediaGetPreferences.GetTorrentSavePath();
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            File f = (File) radioGroup.getChildAt(i).getTag();
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            //Set last Selected save path to incoming file save path
            if (defaultPath.contains(f.getPath()) || f.getPath().contains(defaultPath)) {
                rb.setTag(new File(defaultPath));
                rb.setChecked(true);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                btnCancelClickHandler();
                break;
            case R.id.tvOK:
                btnOkClickHandler();
                break;
            case R.id.ivNewFolder:
                newFolderClickHandler();
                break;
            case R.id.ivSaveToBtnBack:
                btnBackClickHandler();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RadioButton btn = (RadioButton) radioGroup.findViewById(i);
        // Each button's tag holds its current starting folder, set in onViewCreated.
        startNewTask((File) btn.getTag());
    }

    private void btnCancelClickHandler() {
        dismissAllowingStateLoss();
    }

    private void btnOkClickHandler() {
        // OK is refused with a toast, and the dialog stays open, when no folder is selected or the
        // folder fails Utils.testFolder.
        if (currentDir == null || !Utils.testFolder(getContext(), currentDir.getPath())) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_rights), Toast.LENGTH_SHORT).show();
        } else {
            String parentTag = (String) getArguments().getString("parent.fragment.tag", null);

            Fragment parentFragment = getFragmentManager().findFragmentByTag(parentTag);
            // instanceof is false when no fragment has that tag, so the dialog then just closes.
            if (parentFragment instanceof IOnTorrentSavePathSelectedListener) {
                ((IOnTorrentSavePathSelectedListener) parentFragment).setSavePath(currentDir.getPath());
            }
            dismissAllowingStateLoss();
        }
    }

    private void btnBackClickHandler() {
        if (currentDir != null) {
            // Moves one level up. The button is enabled only when the current listing added a ".."
            // row.
            startNewTask(currentDir.getParentFile());
        }
    }

    /**
     * Asks for a folder name in a separate AlertDialog. FolderCreationClickListener creates the
     * folder inside currentDir when OK is pressed, and cancel does nothing.
     */
    private void newFolderClickHandler() {
        final EditText input = new EditText(getContext());
        input.setMaxLines(1);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_create_folder)
                .setMessage(R.string.dialog_message_enter_folder_name)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new SelectSavePathDialog.FolderCreationClickListener(input))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Holds the name field so its text can be read when the positive button is pressed.
     */
    private class FolderCreationClickListener implements DialogInterface.OnClickListener {

        final EditText input;

        public FolderCreationClickListener(EditText input) {
            this.input = input;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            Editable value = this.input.getText();
            File newFolder = new File(currentDir, value.toString());
            // The listing of currentDir is refreshed whatever mkdir returns, so the new folder
            // appears only if it was actually created.
            newFolder.mkdir();
            startNewTask(currentDir);
        }
    }

    private void startNewTask(File file) {
        currentDir = file;
        // A folder that fails Utils.testFolder shows the can't-save label and disables OK and
        // new-folder. A null folder or a passing folder enables both.
        if (currentDir != null && !Utils.testFolder(getContext(), currentDir.getPath())) {
            cantSaveMsg.setVisibility(View.VISIBLE);
            tvOk.setEnabled(false);
            ivNewFolder.setEnabled(false);
        } else {
            cantSaveMsg.setVisibility(View.GONE);
            tvOk.setEnabled(true);
            ivNewFolder.setEnabled(true);
        }
        if (dirTask != null) {
            // Cancelling the previous task keeps its onPostExecute from running, so an older,
            // slower listing cannot overwrite the list for the newer folder.
            dirTask.cancel(true);
        }
        dirTask = new FillCurrentDirTask();
        dirTask.execute(new File[]{currentDir});
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        // Each row, including "..", carries a folder path, so a tap always navigates into it.
        Option _option = (Option) listView.getAdapter().getItem(position);
        startNewTask(new File(_option.getPath()));

    }

    /**
     * Lists the subfolders of the given folder off the UI thread. It returns null when the folder
     * cannot be listed, and onPostExecute then closes the dialog.
     */
    private class FillCurrentDirTask extends AsyncTask<File, Void, List<Option>> {

        @Override
        protected List<Option> doInBackground(File... taskDir) {
            // listFiles returns null when the path is not a directory or cannot be read.
            File[] dirs = taskDir[0].listFiles();
            List<Option> dir;

            if (dirs == null) dir = null;
            else {
                dir = new ArrayList<Option>();
                List<Option> fls = new ArrayList<Option>();
                // An exception during the scan ends it, keeping the rows collected so far.
                try {
                    for (File ff : dirs) {
                        // Only readable folders whose names do not start with "." are listed.
                        // Files are never added here.
                        if (ff.isDirectory() && ff.canRead() && !ff.getName().startsWith(".")) {
                            dir.add(
                                    new Option(
                                            ff.getName(),
                                            R.string.label_folder,
                                            ff.getAbsolutePath(),
                                            R.mipmap.ic_list_item_folder
                                    )
                            );
                        }
                    }
                } catch (Exception e) {

                }
                // Rows are ordered by Option's natural ordering.
                Collections.sort(dir);
                Collections.sort(fls);
                dir.addAll(fls);
                // A ".." row pointing to the parent is put first unless StorageUtils.check treats
                // this path as one of the storages. The flag records which case applied.
                if (!StorageUtils.check(storages, taskDir[0].getPath())) {
                    dir.add(0,
                            new Option("..", R.string.label_parent_directory, taskDir[0].getParent(), R.mipmap.ic_list_item_folder)
                    );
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
                listView.setAdapter(new FileArrayAdapter(getActivity(), R.layout.list_item_file, result));
                // currentDir still names this task's folder, because any later startNewTask
                // cancels this task before it posts.
                tvPath.setText(currentDir.getPath());
                if (levelUpFlag) {
                    ivUp.setEnabled(true);
                } else {
                    ivUp.setEnabled(false);
                }
            } else {
                // isAdded avoids dismissing a dialog that is no longer attached to an activity.
                if (isAdded())
                    dismissAllowingStateLoss();
            }
        }
    }
}
