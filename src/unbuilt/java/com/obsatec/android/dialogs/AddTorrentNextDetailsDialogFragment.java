/*
 * Shows the details tab of the add-torrent dialog: the torrent's name, total and selected sizes,
 * file counts, the save path and the free space at that path. Its data is the TorrentInfo it reads
 * from the static IAddTorrent host, so newInstance must run before the view is created. The host
 * calls update() after the files tab changes the selection, so the sizes and counts are redrawn. A
 * folder picker sends a new path to onTorrentSavePathSelected, which refreshes the free space and
 * its colour.
 */
package com.obsatec.android.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.IAddTorrent;

public class AddTorrentNextDetailsDialogFragment extends Fragment implements SelectSaveToPathDialogFragment.IOnTorrentSavePathSelectedListener {

    /**
     * Static, so the host from the most recent newInstance call is shared by every instance of
     * this class. It is read only in onViewCreated.
     */
    private static IAddTorrent	addInterface;
	private TorrentInfo			torrentInfo;
	/**
	 * Path shown in the view. It starts as the preferred save path and is replaced by each folder
	 * the picker returns.
	 */
	private String				saveToPath;

    private TextView tvTorrentContentName;
    private TextView tvSaveToPath;
    private TextView tvAvailableStorageSize;
    private Button btnChangeSaveToPath;
    private TextView tvTotalTorrentSize;
    private TextView tvSelectedTorrentFilesSize;
    private TextView tvSelectedFilesCount;
    private TextView tvTotalFilesCount;

    /**
     * The host is stored in the static field and not in the fragment arguments, so it must be set
     * by this call before onViewCreated runs.
     */
    public static Fragment newInstance(IAddTorrent addInterface) {

        AddTorrentNextDetailsDialogFragment.addInterface = addInterface;
        AddTorrentNextDetailsDialogFragment f = new AddTorrentNextDetailsDialogFragment();
        return f;
    }

    public AddTorrentNextDetailsDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.dialog_add_torrent_next_details, container, false);

        tvTorrentContentName = (TextView) view.findViewById(R.id.tvTorrentContentName);
        tvSaveToPath = (TextView) view.findViewById(R.id.tvSaveToPath);
        tvAvailableStorageSize = (TextView) view.findViewById(R.id.tvAvailableSize);
        btnChangeSaveToPath = (Button) view.findViewById(R.id.btnChangeSaveToPath);
        tvTotalTorrentSize = (TextView) view.findViewById(R.id.tvTotalSize);
        tvSelectedTorrentFilesSize = (TextView) view.findViewById(R.id.tvSelectedSize);
        tvSelectedFilesCount = (TextView) view.findViewById(R.id.tvSelectedFilesCount);
        tvTotalFilesCount = (TextView) view.findViewById(R.id.tvTotalFilesCount);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is filled from the host's TorrentInfo, which may be null; later steps
        // dereference it only inside null checks.
        torrentInfo =addInterface.getTorrentInfo();
        saveToPath =  MediaGetPreferences.GetTorrentSavePath();
        tvSaveToPath.setText(saveToPath);

        // The check uses torrentInfo.savePath when that is non-empty, and the preferred path
        // otherwise. When torrentInfo is null it shows the not-enough-space toast and returns
        // false, so the free-space text is drawn red.
        boolean enoughSpace = AddTorrentNextDialogFragment.checkAvailableSpace(getActivity(), torrentInfo);
        reflectSpaceInLauout(enoughSpace);

        tvAvailableStorageSize.setText(StorageOptions.getFreeSpaceByPath(getActivity(), saveToPath));

        btnChangeSaveToPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the listener, so the chosen folder comes back through
                // onTorrentSavePathSelected.
                DialogFragment newFragment = SelectSaveToPathDialogFragment.newInstance(R.string.dialog_title_save_to, AddTorrentNextDetailsDialogFragment.this);
                MediaGetActivity.showDialogFragment(getFragmentManager(), newFragment, "SelectSaveToPathDialogFragment");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The name, sizes and counts are filled here rather than in onViewCreated, so they are
        // rewritten each time the fragment resumes. When torrentInfo is null the fields keep their
        // layout text.
        if (torrentInfo != null) {
            tvTorrentContentName.setText(torrentInfo.contentName);
            tvTotalTorrentSize.setText(StorageOptions.calculateSize(getActivity(), torrentInfo.totalSize));
            tvSelectedTorrentFilesSize.setText(StorageOptions.calculateSize(getActivity(), torrentInfo.selectedSize));
            tvTotalFilesCount.setText("" + torrentInfo.totalFilesCount);
            tvSelectedFilesCount.setText("" + torrentInfo.selectedFilesCount);
        }
    }

    /**
     * Called by the folder picker. It writes the path into torrentInfo too, because that is what
     * the OK button passes to AddTorrent, when torrentInfo is not null.
     */
    @Override
    public void onTorrentSavePathSelected(String savePath) {
        saveToPath = savePath;
        if (torrentInfo != null)
            torrentInfo.savePath = savePath;
        tvSaveToPath.setText(saveToPath);
        // Free space is read again for the new path, because the chosen folder may be on a
        // different volume.
        tvAvailableStorageSize.setText(StorageOptions.getFreeSpaceByPath(getActivity(), saveToPath));

        // This check now reads the torrentInfo.savePath set above, so the colour reflects the
        // chosen folder and not the preference.
        boolean enoughSpace = AddTorrentNextDialogFragment.checkAvailableSpace(getActivity(), torrentInfo);
        reflectSpaceInLauout(enoughSpace);
    }

    /**
     * Called through the host's refreshDetails after the files tab has already run
     * updateFilesInfo, so the selected size and count read here are current. The space check runs
     * again because selectedSize changed, and each failing check shows its toast.
     */
    public void update() {
        if (torrentInfo != null) {
            tvTorrentContentName.setText(torrentInfo.contentName);
            tvTotalTorrentSize.setText(StorageOptions.calculateSize(getActivity(), torrentInfo.totalSize));
            tvSelectedTorrentFilesSize.setText(StorageOptions.calculateSize(getActivity(), torrentInfo.selectedSize));
            tvTotalFilesCount.setText("" + torrentInfo.totalFilesCount);
            tvSelectedFilesCount.setText("" + torrentInfo.selectedFilesCount);

            boolean enoughSpace = AddTorrentNextDialogFragment.checkAvailableSpace(getActivity(), torrentInfo);
            reflectSpaceInLauout(enoughSpace);
        }
    }

    /**
     * Red marks that the selected size does not fit; otherwise the text gets the disabled colour.
     */
    private void reflectSpaceInLauout(boolean enoughSpace) {

        if (!enoughSpace)
            tvAvailableStorageSize.setTextColor(Color.RED);
        else
            tvAvailableStorageSize.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
    }
}
