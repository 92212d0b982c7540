package com.obsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obsatec.android.activity.AppActivity;
import com.obsatec.android.core.TorrentHelper;
import com.obsatec.android.fragment.TorrentInfoDetailsFragment;
import com.obsatec.android.fragment.TorrentInfoFilesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

/**
 * The details of one torrent of the service's list, named by the extra "torrent_id" (its info
 * hash): a page of live statistics and a page of its files, where a file's check box says whether
 * it is downloaded. A torrent that is no longer in the list closes the screen.
 */
public class DetailTorrentActivity extends AppActivity {

    public static final String TAG_TORRENT_ID = "torrent_id";

    private TorrentContainer torrentContainer;

    /**
     * Opens the details of the torrent whose content name is cn; nothing when there is none.
     */
    public static void show(Activity activity, String cn) {
        TorrentContainer tc = DownloadService.getTorrentContainer(cn);
        if (tc != null) {
            Intent intent = new Intent(activity, DetailTorrentActivity.class);
            intent.putExtra(TAG_TORRENT_ID, tc.infoHash);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_torrent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        torrentContainer = TorrentHelper.getContainerById(getIntent().getStringExtra(TAG_TORRENT_ID));
        if (torrentContainer == null) {
            finish();
            return;
        }
        setTitle(torrentContainer.ContentName);

        ViewPager viewPager = findViewById(R.id.detail_torrent_viewpager);
        viewPager.setAdapter(new PagerAdapter());
        TabLayout tabs = findViewById(R.id.detail_torrent_tabs);
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * The pager makes its fragments anew or takes them back after a restart; either way they
     * get the torrent here.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (torrentContainer == null) {
            torrentContainer = TorrentHelper.getContainerById(getIntent().getStringExtra(TAG_TORRENT_ID));
        }
        if (torrentContainer == null) {
            return;
        }
        if (fragment instanceof TorrentInfoDetailsFragment) {
            ((TorrentInfoDetailsFragment) fragment).setTorrentContainer(torrentContainer);
        } else if (fragment instanceof TorrentInfoFilesFragment) {
            ((TorrentInfoFilesFragment) fragment).setTorrentContainer(torrentContainer);
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? TorrentInfoDetailsFragment.newInstance() : TorrentInfoFilesFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.torrent_info : R.string.torrent_files);
        }
    }
}
