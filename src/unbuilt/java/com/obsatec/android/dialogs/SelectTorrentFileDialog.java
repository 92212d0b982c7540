/*
 * Provides a file browser for picking a .torrent file. onViewCreated first loads a MIME type table
 * from an XML resource. It then adds one radio button per storage and checks the first, which
 * starts a listing through startNewTask and FillCurrentDirTask. The task lists readable subfolders
 * and files whose MIME type is application/x-bittorrent. Tapping a torrent row gives its path to
 * the parent fragment if it implements IOnTorrentFileSelectedListener and closes the dialog.
 * Tapping any other row navigates into it.
 */
package com.obsatec.android.dialogs;

import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.MimeTypeParser;
import com.obsatec.android.file.MimeTypes;
import com.obsatec.android.file.Option;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.utils.IOnTorrentFileSelectedListener;
import com.obsatec.android.utils.StorageUtils;
import com.obsatec.android.utils.Utils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SelectTorrentFileDialog extends DialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener
{
    public static final String TAG = "SelectTorrentFileDialog";

    private ImageView ivUp;
    private ListView listView;
    private TextView tvPath;

    /**
     * Null until the first radio button is checked. Set only by startNewTask.
     */
    private File currentDir = null;

    private FillCurrentDirTask dirTask;

    /**
     * Written by doInBackground and read by onPostExecute to enable the up button only when a ".."
     * row exists.
     */
    private boolean levelUpFlag = false;

    /**
     * Used by the background task to recognise torrent files by name, so it must be loaded before
     * any listing starts.
     */
    private MimeTypes mMimeTypes;

    /**
     * Used to label the radio buttons and to tell StorageUtils.check which folders are storage
     * roots.
     */
    private ArrayList<File> storages;

    public static SelectTorrentFileDialog newInstance(String parentTag)
    {
        SelectTorrentFileDialog f = new SelectTorrentFileDialog();

        Bundle b = new Bundle();
        b.putString("parent.fragment.tag", parentTag);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onActivityCreated(Bundle arg0)
    {
        super.onActivityCreated(arg0);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogInOutAnimation_Window;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_select_torrent_file, container, false);
    }

    /**
     * Shows a plain message whose OK button runs okListener and whose Cancel button just closes
     * the message.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.srcRadioGroup);
        listView = (ListView) view.findViewById(R.id.listView);
        tvPath = (TextView) view.findViewById(R.id.TextViewPath);

        ivUp = (ImageView) view.findViewById(R.id.ivBtnBack);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        ivUp.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        listView.setOnItemClickListener(this);

        // This must run before the first radio button is checked below, since that starts a task
        // that calls mMimeTypes.
        getMimeTypes();


        storages = Utils2.getStorages(getContext());
        for (File f : storages)
        {
            RadioButton rb_temp = new RadioButton(getActivity());
            // The same downloads folder is tested for every storage. It becomes a button's start
            // only when its path contains that storage's path and the folder exists. Example: a
            // downloads folder under /storage/emulated/0 is the start for that storage, while
            // /storage/sdcard1 starts at its root.
            File dp = new File(MediaGetDownloadService.getDownloadsFolderPath());
            if(dp.getPath().contains(f.getPath())&&dp.exists()) rb_temp.setTag(dp);
            else rb_temp.setTag(f);
            rb_temp.setText("# " + storages.indexOf(f));
            radioGroup.addView(rb_temp);
        }
        // Checking the first button fires onCheckedChanged and starts the first listing. With no
        // storages, getChildAt returns null and the list stays empty.
        RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
        if(rb!=null)rb.setChecked(true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvCancel:
                btnCancelClickHandler();
                break;

            case R.id.ivBtnBack:
                btnBackClickHandler();
                break;
        }
    }

    private void btnCancelClickHandler()
    {
        dismissAllowingStateLoss();
    }

    private void btnBackClickHandler()
    {
        if (currentDir != null)
        {
            startNewTask(currentDir.getParentFile());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        RadioButton btn = (RadioButton) group.findViewById(checkedId);
        startNewTask((File) btn.getTag());
    }

    /**
     * Unlike the save-path dialog, there is no write check here: navigation only changes the
     * folder and restarts the listing.
     */
    private void startNewTask(File file)
    {
        currentDir = file;
        // Cancelling the older task keeps its onPostExecute from replacing the list for the newer
        // folder.
        if (dirTask != null)
        {
            dirTask.cancel(true);
        }
        dirTask = new FillCurrentDirTask();
        dirTask.execute(new File[]{currentDir});
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Option item = (Option) listView.getAdapter().getItem(i);
        // Rows are told apart by their description id: torrent files are picked, while folders and
        // ".." are opened.
        if (item.getFileTypeDescriptionId() == R.string.label_torrent_file)
        {
            Object o = getArguments().get("parent.fragment.tag");
            // The parent is notified and the dialog dismissed only when a parent tag argument
            // exists.
            if (o != null)
            {
                Fragment parentFragment = getFragmentManager().findFragmentByTag(o.toString());
                if (parentFragment instanceof IOnTorrentFileSelectedListener)
                {
                    ((IOnTorrentFileSelectedListener) parentFragment).onTorrentFileSelected(item.getPath());
                }
                getDialog().dismiss();
            }

        } else
        {
            startNewTask(new File(item.getPath()));
        }

    }

    private class FillCurrentDirTask extends AsyncTask<File, Void, List<Option>>
    {

        @Override
        protected List<Option> doInBackground(File... taskDir)
        {

            File[] dirs = taskDir[0].listFiles();
            List<Option> dir;

            if (dirs == null)
                dir = null;
            else
            {
                dir = new ArrayList<Option>();
                List<Option> fls = new ArrayList<Option>();
                try
                {
                    for (File ff : dirs)
                    {
                        // Readable folders whose names do not start with "." become folder rows.
                        // Every other entry is kept only if its name maps to the bittorrent MIME
                        // type.
                        if (ff.isDirectory() && ff.canRead() && !ff.getName().startsWith("."))
                        {
                            dir.add(
                                    new Option(
                                            ff.getName(),
                                            R.string.label_folder,
                                            ff.getAbsolutePath(),
                                            R.mipmap.ic_list_item_folder
                                    )
                            );
                        } else
                        {
                            if (mMimeTypes.getMimeType(ff.getName()).equals("application/x-bittorrent"))
                            {
                                fls.add(new Option(
                                        ff.getName(),
                                        R.string.label_torrent_file,
                                        ff.getAbsolutePath(),
                                        R.mipmap.ic_list_item_torrent_file
                                ));
                            }

                        }
                    }
                } catch (Exception e)
                {

                }
                // Folders and torrent files are sorted separately and then joined, so all folders
                // come before all torrent files.
                Collections.sort(dir);
                Collections.sort(fls);
                dir.addAll(fls);

                // A ".." row pointing to the parent goes first unless StorageUtils.check treats
                // this path as one of the storages.
                if (!StorageUtils.check(storages, taskDir[0].getPath()))
                {
                    dir.add(0,
                            new Option("..", R.string.label_parent_directory, taskDir[0].getParent(), R.mipmap.ic_list_item_folder)
                    );
                    levelUpFlag = true;
                } else
                {
                    levelUpFlag = false;
                }

            }

            return dir;

        }

        @Override
        protected void onPostExecute(List<Option> result)
        {
            if (result != null)
            {
                listView.setAdapter(new FileArrayAdapter(getActivity(), R.layout.list_item_file, result));
                // currentDir still names this task's folder, because a later startNewTask would
                // have cancelled this task before it posted.
                tvPath.setText(currentDir.getPath());
                if (levelUpFlag)
                {
                    ivUp.setEnabled(true);
                } else
                {
                    ivUp.setEnabled(false);
                }
            } else
            {
                // A folder that cannot be listed closes the dialog, but only while it is still
                // attached.
                if (isAdded())
                    dismissAllowingStateLoss();
            }
        }

    }

    /**
     * Builds the MIME table from the mimetypes XML resource. A parse or read failure becomes a
     * RuntimeException rather than leaving mMimeTypes unset.
     */
    private void getMimeTypes()
    {
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser in = getResources().getXml(R.xml.mimetypes);

        try
        {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e)
        {
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e)
        {
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }

    }
}
