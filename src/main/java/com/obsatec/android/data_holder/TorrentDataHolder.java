/*
 * Turns a TorrentListItem into a torrent list row showing the name, a progress bar, a status line,
 * and play, share and open-folder buttons. The row also has a start/stop icon that swaps places
 * with a selection check. bind stores the holder in the view holder and redraws everything from
 * it, and every listener does nothing until that first bind. Selection is kept in SelectedUtils by
 * torrent id. The delegate's isSelectedMode decides whether taps toggle selection or reach the
 * delegate, and delegate callbacks here always receive -1 as their first argument.
 */
package com.obsatec.android.data_holder;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.adapters.TorrentListItem;
import com.obsatec.android.core.TorrentStateCode;
import com.obsatec.android.core.storage.TorrentStorage;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.OnSimpleAnimatorListener;
import com.obsatec.android.utils.SelectedUtils;
import com.obsatec.android.utils.ShareUtils;
import com.obsatec.android.utils.UpdateUtils;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.utils.VlcUtils;
import com.obsatec.android.view.TorrentViewHolder;
import com.calvotor.common_lib.utils.StorageUtils;

import java.util.List;

public class TorrentDataHolder extends RecyclerViewAdapter2.DataHolder {
    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR;
    static {
        // Inflates item_torrent_list unattached. The registration below happens once, when the
        // class is first initialized.
        CREATOR = parent -> {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_torrent_list, parent, false);
            return new ViewHolder(view);
        };
        RecyclerViewAdapter2.CREATORS.append(TorrentDataHolder.class.hashCode(), CREATOR);
    }

    /**
     * The holder is the click and long-click listener for the whole row, while each button gets
     * its own lambda.
     */
    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final TextView mContentTextView;
        private final ImageView mSelectImageView;
        private final ImageView mStartStopImageView;
        private final ProgressBar mProgressBar;
        private final TextView mInfoTextView;
        private final View videoPlayButton;
        private final View shareButton;
        private final View openFolderButton;
        private final View indicatorCurOpenTorrent;

        /**
         * Null until bind. Each listener checks it, so early taps are dropped.
         */
        private TorrentDataHolder dataHolder = null;

        private ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            mContentTextView = (TextView) itemView.findViewById(R.id.content_text_view);

            mSelectImageView = (ImageView) itemView.findViewById(R.id.select_image_view);
            // The check icon starts collapsed to zero width. Selection is shown by swapping scaleX
            // between the check and the start/stop icon, not by changing visibility.
            mSelectImageView.setScaleX(0f);
            mStartStopImageView = (ImageView) itemView.findViewById(R.id.start_stop_image_view);

            mStartStopImageView.setOnClickListener(v -> {
                if (dataHolder == null) return;

                // In selection mode the start/stop icon acts like a row tap and toggles selection
                // instead of pausing.
                if (dataHolder.delegate.isSelectedMode()) {
                    onClick(mStartStopImageView);
                } else {
                    // Leaves pause or resume to the delegate. This class redraws the icon only on
                    // the next bind.
                    dataHolder.delegate.onPauseButtonClicked(-1, dataHolder.item);
                }
            });

            mProgressBar = (ProgressBar) itemView.findViewById(R.id.torrent_progress);
            mInfoTextView = (TextView) itemView.findViewById(R.id.info_text_view);

            indicatorCurOpenTorrent= itemView.findViewById(R.id.indicator_cur_open_torrent);

            videoPlayButton = itemView.findViewById(R.id.video_play_button);
            videoPlayButton.setOnClickListener(v -> {
                if (dataHolder != null) {
                    VlcUtils.playTorrent(v.getContext(), dataHolder.item.torrentId);
                }
            });

            shareButton = itemView.findViewById(R.id.share_button);
            shareButton.setOnClickListener(v -> {
                if (dataHolder != null) {
                    // Shares a single-element list holding this torrent's id. List.of rejects a
                    // null id with a NullPointerException.
                    ShareUtils.shareTorrents(v.getContext(), shareButton, List.of(dataHolder.item.torrentId));
                }
            });

            openFolderButton = itemView.findViewById(R.id.open_folder_button);
            openFolderButton.setOnClickListener(v -> {
                if (dataHolder == null) {
                    return;
                }

                Context context = v.getContext();

                // Creates a fresh TorrentStorage on the application context for each tap and looks
                // the torrent up by id. The file opened therefore reflects storage at tap time
                // rather than the bound item.
                UpdateUtils.openFile(context, new TorrentStorage(
                        context.getApplicationContext()
                ).getTorrentByID(
                        dataHolder.item.torrentId
                ), null);
            });
        }

        @Override
        public void bind(RecyclerViewAdapter2.DataHolder object) {
            // Casts without a type check, so any other holder type throws ClassCastException here.
            // The cast result is also stored for the listeners.
            TorrentListItem item = (dataHolder = (TorrentDataHolder) object).item;

            Context context = itemView.getContext();

            // The open-torrent indicator is reset to transparent on every bind.
            Utils.setBackground(indicatorCurOpenTorrent, ContextCompat.getDrawable(context, android.R.color.transparent));

            // content
            mContentTextView.setText(item.name);

            // While metadata is downloading, the bar is indeterminate and item.progress is not
            // shown.
            if (item.stateCode == TorrentStateCode.DOWNLOADING_METADATA) {
                mProgressBar.setIndeterminate(true);
            } else {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress(item.progress);
            }

            // A paused torrent shows the start icon, and every other state shows the pause icon.
            setPauseButtonState(item.stateCode == TorrentStateCode.PAUSED);

            // At 100% the total is shown as the received amount, so a finished 700 MB torrent
            // reads 700 MB / 700 MB even if receivedBytes is lower. Below 100%, the actual
            // received count is used.
            long receivedText = item.progress == 100 ? item.totalBytes : item.receivedBytes;
            if (item.stateCode == TorrentStateCode.CHECKING) {
                mInfoTextView.setText(R.string.torrent_state_checking_files);
            } else if (item.stateCode == TorrentStateCode.DOWNLOADING) {
                // An ETA of -1 shows an infinity mark and 0 shows nothing. Any other value is
                // seconds formatted as elapsed time, e.g. 125 becomes " • 02:05".
                String etaString = item.ETA == -1 ? " • ∞" :
                        item.ETA == 0 ? "" :" • " + DateUtils.formatElapsedTime(item.ETA);
                // The downloading line shows the speed with its per-second label, then received /
                // total, then the ETA suffix.
                setInfo("%1$s%2$s • %3$s / %4$s%5$s",
                        Utils.calculateSize(context, item.downloadSpeed),
                        context.getString(R.string.label_per_second),
                        Utils.calculateSize(context, receivedText, false),
                        Utils.calculateSize(context, item.totalBytes, false),
                        etaString);
            } else {
                // Every state other than checking or downloading shows only received / total. The
                // boolean passed to calculateSize differs from the one used in the downloading
                // branch.
                setInfo("%1$s / %2$s",
                        Utils.calculateSize(context, receivedText, true),
                        Utils.calculateSize(context, item.totalBytes, true));
            }
            // Paused rows use a lighter grey text than all other states.
            mInfoTextView.setTextColor(item.stateCode == TorrentStateCode.PAUSED ? 0xFFA0A0A0 : 0xFF636363);

            // progress bar
            if (item.stateCode == TorrentStateCode.SEEDING ||
                    item.stateCode == TorrentStateCode.FINISHED ||
                    item.receivedBytes >= item.totalBytes) {
                // Green is checked before paused. It applies when the torrent is seeding or
                // finished, or when received bytes reach the total, which includes a total of 0.
                // So a paused but complete torrent is green, not orange.
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_green));
            } else if (item.stateCode != TorrentStateCode.PAUSED) {
                // Any incomplete state that is not paused is blue, including checking and metadata
                // download.
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
            } else {
                // Orange is used only for a paused, incomplete torrent.
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_orange));
            }

            // Play appears only when VlcUtils finds a video file for this torrent. Share is hidden
            // on every bind even though its listener is set.
            boolean playTorrentFile = VlcUtils.isVideoFileExists(context, item.torrentId);
            videoPlayButton.setVisibility(playTorrentFile ? View.VISIBLE : View.GONE);
            shareButton.setVisibility(View.GONE);

            // Open-folder rules: with a playable video the button is GONE. In sandbox mode without
            // a video, it is shown only when downloadPath is a downloads location and is otherwise
            // INVISIBLE, which keeps its space in the layout. Outside sandbox mode without a
            // video, it is always shown.
            if (playTorrentFile || AppSettings.isSandbox()) {
                if (playTorrentFile) {
                    openFolderButton.setVisibility(View.GONE);
                } else {
                    if (StorageUtils.isDownloads(dataHolder.downloadPath)) {
                        openFolderButton.setVisibility(View.VISIBLE);
                    } else {
                        openFolderButton.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                openFolderButton.setVisibility(View.VISIBLE);
            }

            // select icon
            setSelectedState();
        }

        private void setPauseButtonState(boolean isPaused) {
            mStartStopImageView.setImageResource(isPaused ? R.drawable.ic_torrent_start : R.drawable.ic_torrent_pause);
        }

        private void setInfo(String format, Object... args) {
            mInfoTextView.setText(String.format(format, args));
        }

        /**
         * Animates a selection change in two 150 ms steps, about 300 ms in all. The icon being
         * hidden shrinks to zero width first, and only when that ends does the other icon grow to
         * full width. The background changes at once.
         */
        private void setSelectedAnimated() {
            if (dataHolder == null) {
                return;
            }

            // Reads the stored selection, so callers update SelectedUtils before calling this
            // method.
            if (SelectedUtils.isSelected(itemView.getContext(), dataHolder.item.torrentId)) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.background_selected));
                ViewCompat.animate(mStartStopImageView)
                        .scaleX(0f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new OnSimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mStartStopImageView.clearAnimation();
                                ViewCompat.animate(mSelectImageView)
                                        .scaleX(1f)
                                        .setDuration(150)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setListener(new OnSimpleAnimatorListener() {
                                            @Override
                                            public void onAnimationEnd(View view) {
                                                mSelectImageView.clearAnimation();
                                            }
                                        })
                                        .start();
                            }
                        })
                        .start();
            } else {
                itemView.setBackgroundResource(R.drawable.item_background);
                ViewCompat.animate(mSelectImageView)
                        .scaleX(0f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new OnSimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mSelectImageView.clearAnimation();
                                ViewCompat.animate(mStartStopImageView)
                                        .scaleX(1f)
                                        .setDuration(150)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setListener(new OnSimpleAnimatorListener() {
                                            @Override
                                            public void onAnimationEnd(View view) {
                                                mStartStopImageView.clearAnimation();
                                            }
                                        })
                                        .start();
                            }
                        })
                        .start();
            }
        }

        /**
         * Sets the same end state as setSelectedAnimated but instantly, so a row rebound to
         * another torrent shows its selection without animating.
         */
        private void setSelectedState() {
            if (dataHolder == null) {
                return;
            }

            if (SelectedUtils.isSelected(itemView.getContext(), dataHolder.item.torrentId)) {
                mStartStopImageView.setScaleX(0f);
                mSelectImageView.setScaleX(1f);
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.background_selected));
            } else {
                mSelectImageView.setScaleX(0f);
                mStartStopImageView.setScaleX(1f);
                itemView.setBackgroundResource(R.drawable.item_background);
            }
        }

        @Override
        public void onClick(View view) {
            if (dataHolder != null) {
                // In selection mode a tap toggles this torrent's stored selection and animates the
                // row. Otherwise the delegate handles the tap.
                if (dataHolder.delegate.isSelectedMode()) {
                    SelectedUtils.invert(view.getContext(), dataHolder.item.torrentId);
                    setSelectedAnimated();
                } else {
                    dataHolder.delegate.onItemClicked(-1, dataHolder.item);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            Context context = view.getContext();

            if (dataHolder != null) {
                String torrentId = dataHolder.item.torrentId;
                // In selection mode a long press toggles selection like a tap. Outside it the
                // torrent is forced to selected, so a long press there never deselects. The
                // delegate is told only after the stored selection has been updated.
                if (dataHolder.delegate.isSelectedMode()) {
                    SelectedUtils.invert(context, torrentId);
                } else {
                    SelectedUtils.setSelected(context, torrentId, true);
                }

                setSelectedAnimated();
                dataHolder.delegate.onItemLongClicked(-1, dataHolder.item);
            }

            // Returns true even before bind, always consuming the long press.
            return true;
        }
    }

    public TorrentListItem item;
    /**
     * Read only by the sandbox open-folder check in bind.
     */
    public String downloadPath;

    /**
     * Decides selection mode and receives click callbacks. The nested ViewHolder reads it without
     * a null check, so it must be non-null for any row that can be tapped.
     */
    private TorrentViewHolder.Delegate delegate;

    public TorrentDataHolder(TorrentListItem item, TorrentViewHolder.Delegate delegate, String downloadPath) {
        this.item = item;
        this.delegate = delegate;
        this.downloadPath = downloadPath;
    }
}
