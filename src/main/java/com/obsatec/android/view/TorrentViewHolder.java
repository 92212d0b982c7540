/*
 * Binds one torrent list row and routes its clicks to a Delegate supplied through create. create
 * inflates the row and sets the delegate; bind then fills in the name, progress bar, status line,
 * colors, action buttons and selection look from a TorrentListItem, and keeps that item for later
 * clicks. Row clicks, long clicks and the start/stop button report the adapter position and item
 * to the delegate, while the play and open-folder buttons act directly on the item's torrent id.
 * Selection swaps the start/stop icon for a select icon with a two-step scale animation.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.TorrentListItem;
import com.obsatec.android.core.Torrent;
import com.obsatec.android.core.TorrentStateCode;
import com.obsatec.android.core.storage.TorrentStorage;
import com.obsatec.android.utils.OnSimpleAnimatorListener;
import com.obsatec.android.utils.UpdateUtils;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.utils.VlcUtils;

public class TorrentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * isSelectedMode decides whether the start/stop button acts as a plain row click instead of a
     * pause toggle.
     */
    public interface Delegate {
        void    onDeleteButtonClicked(int position, TorrentListItem item);
        boolean onPauseButtonClicked (int position, TorrentListItem item);
        void    onItemClicked        (int position, TorrentListItem item);
        boolean onItemLongClicked    (int position, TorrentListItem item);
        boolean isSelectedMode();
    }

    private TorrentListItem mItem;
    private TextView     mContentTextView;
    private ImageView    mStartStopImageView;
    private ImageView    mSelectImageView;
    private ProgressBar  mProgressBar;
    private TextView     mInfoTextView;
    private Delegate     delegate;
    private View         videoPlayButton;
    private View         shareButton;
    private View         openFolderButton;
    /**
     * True means paused, in which case the icon offers start.
     */
    private boolean      mIsPause = false;
    /**
     * Last selection state applied; setSelected compares against it so that the animations run
     * only on a change.
     */
    private boolean      mIsSelected;
    private View         indicatorCurOpenTorrent;

    private TorrentViewHolder(final View view) {
        super(view);

        // These listeners read delegate and mItem at click time, so create can set the delegate
        // after construction and bind can replace the item.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        mContentTextView = view.findViewById(R.id.content_text_view);
        mSelectImageView = view.findViewById(R.id.select_image_view);
        // The select icon starts collapsed so only the start/stop icon shows before the first
        // bind.
        mSelectImageView.setScaleX(0f);
        mStartStopImageView = view.findViewById(R.id.start_stop_image_view);
            mStartStopImageView.setOnClickListener(v -> {    // CLICK on Start/Stop button
                if (mItem == null) return;
                // getAdapterPosition returns -1 when the holder has no current adapter position;
                // the pause branch needs position >= 0.
                int position = getAdapterPosition();
                if (delegate.isSelectedMode()) { // Click when at selected mode
                    delegate.onItemClicked(position, mItem);
                } else if (delegate != null && position >= 0) { // Not Selected mode
                    // The icon flips at once, before the delegate acts; the next bind resets it
                    // from the item's state code, and the delegate's boolean result is not used.
                    setPauseButtonState(!mIsPause);
                    delegate.onPauseButtonClicked(position, mItem);
                }
            });
        mProgressBar = view.findViewById(R.id.torrent_progress);
        mInfoTextView = view.findViewById(R.id.info_text_view);

        indicatorCurOpenTorrent = view.findViewById(R.id.indicator_cur_open_torrent);

        videoPlayButton = view.findViewById(R.id.video_play_button);
          videoPlayButton.setOnClickListener(v -> VlcUtils.playTorrent(v.getContext(), mItem.torrentId));

        shareButton = view.findViewById(R.id.share_button);

        openFolderButton = view.findViewById(R.id.open_folder_button);
          openFolderButton.setOnClickListener(v -> {
              Context context = v.getContext();
              Context applicationContext = context.getApplicationContext();
              // Looks the torrent up by id on each click, through a storage built on the
              // application context; if no torrent is found, the click does nothing.
              TorrentStorage storage = new TorrentStorage(applicationContext);
              Torrent torrent = storage.getTorrentByID(mItem.torrentId);
              if (torrent != null)
                  UpdateUtils.openFile(context, torrent, torrent.getDownloadPath());
          });
    }

    public static TorrentViewHolder create(ViewGroup parent, Delegate delegate) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_torrent_list, parent, false);
        TorrentViewHolder holder = new TorrentViewHolder(view);
        holder.delegate = delegate;
        return holder;
    }

    /**
     * isFirstBinding forces the selection look to be applied even when selected equals the last
     * applied state.
     */
    public void bind(TorrentListItem item, boolean selected, boolean isFirstBinding, int position) {
        Context context = itemView.getContext();

        mItem = item;

        // Reset first because holders are reused; without it, a recycled row could keep the accent
        // bar set by an earlier bind.
        Utils.setBackground(indicatorCurOpenTorrent, ContextCompat.getDrawable(context, android.R.color.transparent));
        setSelected(isFirstBinding, selected);

        mContentTextView.setText(mItem.name);

        // While metadata is downloading the bar runs indeterminate instead of showing
        // item.progress.
        if (mItem.stateCode == TorrentStateCode.DOWNLOADING_METADATA)
            mProgressBar.setIndeterminate(true);
        else {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(mItem.progress);
        }

        setPauseButtonState(mItem.stateCode == TorrentStateCode.PAUSED);

        long size_;
        // A complete item shows its total as the done amount, otherwise received bytes; for
        // example, progress 100 with a 700 MB total shows 700 MB / 700 MB.
        if (mItem.progress == 100)    size_ = mItem.totalBytes;
                                 else size_ = mItem.receivedBytes;
        if (mItem.stateCode == TorrentStateCode.CHECKING) {
        	mInfoTextView.setText(R.string.torrent_state_checking_files);
        }
        else if (mItem.stateCode == TorrentStateCode.DOWNLOADING)
        {
        	// An ETA of -1 shows an infinity sign and 0 shows nothing; any other value is
        	// formatted as elapsed time, so 3725 seconds becomes " • 1:02:05".
        	String sETA = "";
        	if (mItem.ETA == -1)
        		sETA = " • ∞";
        	else
        	if (mItem.ETA != 0)
        	    sETA = " • " + DateUtils.formatElapsedTime(mItem.ETA);
        	
        	// Gives speed plus the per-second label, then done / total, then the ETA suffix,
        	// joined by bullets.
        	setInfo("%1$s%2$s • %3$s / %4$s%5$s", 
        			      Utils.calculateSize(context, mItem.downloadSpeed),
        			      context.getString(R.string.label_per_second), 
        			      Utils.calculateSize(context, size_, false),
        			      Utils.calculateSize(context, mItem.totalBytes, false),
        			      sETA);
        } else {
        	setInfo("%1$s / %2$s", 
        	          Utils.calculateSize(context, size_, true),
        	          Utils.calculateSize(context, mItem.totalBytes, true));
        }

        // Paused rows get their own info text color; every other state shares one.
        int infoColor = 0xFF636363;
        if (mItem.stateCode == TorrentStateCode.PAUSED)
            infoColor = 0xFFA0A0A0;
        mInfoTextView.setTextColor(infoColor);

        // Green is checked first, for seeding, finished or received at least total (also true when
        // both are 0), even if the torrent is paused; otherwise non-paused states get blue and
        // paused gets orange.
        if (mItem.stateCode == TorrentStateCode.SEEDING  ||
            mItem.stateCode == TorrentStateCode.FINISHED ||
            mItem.receivedBytes >= mItem.totalBytes
        )
            mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_green));
        else
        if (mItem.stateCode != TorrentStateCode.PAUSED)
            mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
        else
            mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_orange));

        // Если в режиме двух колонок и уже открыт торрент, то подсветить рамочкой его
        // (обычно в левой колонке)
        if ((position == getAdapterPosition()) && (Utils.isTwoPane(context))){
            // Runs only when the passed position matches the holder's current one in two-pane
            // mode; the frame is set only on unselected rows so the selected background from
            // setSelected stays.
            if (!selected) {
                TypedValue typedValue = new TypedValue();
                TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.curOpenTorrentIndicator});
                Utils.setBackground(itemView, a.getDrawable(0));
                a.recycle();
            }
            Utils.setBackground(indicatorCurOpenTorrent, ContextCompat.getDrawable(context, R.color.color_accent));
        }

        // Play and open-folder are shown one at a time, depending on whether a video file exists
        // for the torrent; share is always hidden.
        boolean isVideoFileExists = VlcUtils.isVideoFileExists(context, mItem.torrentId);
        videoPlayButton.setVisibility(isVideoFileExists ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(View.GONE);
        openFolderButton.setVisibility(isVideoFileExists ? View.GONE : View.VISIBLE);
    }

    /**
     * Resolves a string resource as the format and hands it to the String overload.
     */
    private void setInfo(int textId, Object... formatArgs) {
        setInfo(itemView.getContext().getString(textId), formatArgs);
    }
    private void setInfo(String format, Object... formatArgs) {
        mInfoTextView.setText(String.format(format, formatArgs));
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // Clicks are dropped when there is no delegate, no item yet or no valid adapter position.
        if (delegate != null && position >= 0 && mItem != null) {
            delegate.onItemClicked(position, mItem);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getAdapterPosition();
        // Returns true, consuming the long click, only when the delegate was told; the delegate's
        // own result is not used.
        if ((delegate != null) && (position>=0) && (mItem != null)) {
            delegate.onItemLongClicked(position, mItem);
            return true;
        }
        return false;
    }

    /**
     * Keeps mIsPause and the icon in step: paused shows the start icon, running shows the pause
     * icon.
     */
    private void setPauseButtonState(boolean isPause) {
        mIsPause = isPause;
        mStartStopImageView.setImageResource(mIsPause ? R.drawable.ic_torrent_start : R.drawable.ic_torrent_pause);
    }

    private void setSelected(boolean isFirstBinding, boolean isSelected) {
        // Runs only on the first bind or a real change, so rebinding with an unchanged selection
        // does not restart the animations.
        if (isFirstBinding || mIsSelected != isSelected) {
            mIsSelected = isSelected;

            // Snaps both icons to the state opposite the target first, so each animation starts
            // from a known scale even if an earlier one was cut off.
            setSelectedState(mIsSelected);

            if (mIsSelected) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.background_selected));
                // When selecting, start/stop shrinks over 150 ms, and only when that ends does the
                // select icon grow over 150 ms, so the whole swap takes about 300 ms and the two
                // icons never show together.
                ViewCompat.animate(mStartStopImageView).scaleX(0f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new OnSimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mStartStopImageView.clearAnimation();
                                ViewCompat.animate(mSelectImageView).scaleX(1f)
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
                // Deselecting runs the same chain the other way: the select icon shrinks, then
                // start/stop grows.
                itemView.setBackgroundResource(R.drawable.item_background);
                ViewCompat.animate(mSelectImageView).scaleX(0f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new OnSimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mSelectImageView.clearAnimation();
                                ViewCompat.animate(mStartStopImageView).scaleX(1f)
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
    }

    /**
     * For a target of selected, start/stop starts full and select hidden; for unselected, the
     * reverse.
     */
    private void setSelectedState(boolean isSelected) {
        if (!isSelected) {
            mStartStopImageView.setScaleX(0f);
            mSelectImageView.setScaleX(1f);
        } else {
            mSelectImageView.setScaleX(0f);
            mStartStopImageView.setScaleX(1f);
        }
    }
}
