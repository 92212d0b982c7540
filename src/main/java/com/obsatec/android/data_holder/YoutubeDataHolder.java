/*
 * Turns one download record, held as a JSONObject, into a list row with a title, a progress bar,
 * an info line and buttons. Loading the class runs the static block, which registers CREATOR in
 * RecyclerViewAdapter2.CREATORS under the class hashCode. bind reads status, progress, ETA and
 * path from the JSON and sets the bar, its colour, the info text and which buttons show. The
 * selection mark comes from SelectedUtils, keyed by the record's "id". In selected mode a tap
 * toggles selection with an animation; otherwise the tap runs the open-folder listener on the file
 * path, and a long press always selects and then notifies the delegate.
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
import com.obsatec.android.activity.VlcPlayerActivity;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.services.YoutubeService;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.OnSimpleAnimatorListener;
import com.obsatec.android.utils.SelectedUtils;
import com.obsatec.android.utils.UpdateUtils;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.view.TorrentViewHolder;

import java.io.File;

import org.json.JSONObject;

public class YoutubeDataHolder extends RecyclerViewAdapter2.DataHolder {

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR = parent -> {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_list, parent, false);
        return new ViewHolder(view);
    };

    /**
     * Record fields read by this class: "id", "title", "status", "progress", "ETA" and "path".
     */
    private final JSONObject json;
    /**
     * Answers isSelectedMode for every click and receives the long-click notification.
     */
    private final TorrentViewHolder.Delegate delegate;

    static {
        RecyclerViewAdapter2.CREATORS.append(YoutubeDataHolder.class.hashCode(), CREATOR);
    }

    public YoutubeDataHolder(JSONObject json, TorrentViewHolder.Delegate delegate) {
        this.json = json;
        this.delegate = delegate;
    }

    public String getId() {
        return Json.getString(json, "id");
    }

    public String getTitle() {
        return Json.getString(json, "title");
    }

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Stays null until the first bind, and every listener returns early while it is null, so
         * taps before binding do nothing.
         */
        private YoutubeDataHolder dataHolder = null;
        private final TextView mContentTextView;
        private final ImageView mSelectImageView;
        private final ImageView mStartStopImageView;
        private final ProgressBar mProgressBar;
        private final TextView mInfoTextView;
        private final View indicatorCurOpenTorrent;
        private final View videoPlayButton;
        private final View openFolderButton;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            mContentTextView = view.findViewById(R.id.content_text_view);
            mSelectImageView = view.findViewById(R.id.select_image_view);
            // The select icon starts collapsed; it and the start/stop icon swap by scaleX, so only
            // one shows at a time.
            mSelectImageView.setScaleX(0);

            mStartStopImageView = view.findViewById(R.id.start_stop_image_view);
            // Outside selected mode a tap on this icon is ignored; inside it, the tap counts as a
            // row tap and toggles selection.
            mStartStopImageView.setOnClickListener(v -> {
                if(dataHolder == null) { return; }
                if (dataHolder.delegate.isSelectedMode()) {
                    onClick(mStartStopImageView);
                }
            });

            mProgressBar = view.findViewById(R.id.torrent_progress);
            mInfoTextView = view.findViewById(R.id.info_text_view);
            indicatorCurOpenTorrent = view.findViewById(R.id.indicator_cur_open_torrent);

            videoPlayButton = view.findViewById(R.id.video_play_button);
            videoPlayButton.setOnClickListener(v -> {
                if(dataHolder == null) { return; }
                // Any exception from starting the player is swallowed, so a bad or missing path
                // cannot crash the list.
                try {
                    VlcPlayerActivity.show(v.getContext(), Json.getString(dataHolder.json, "path"));
                } catch (Throwable ignore) {}
            });

            openFolderButton = view.findViewById(R.id.open_folder_button);
            openFolderButton.setOnClickListener(v -> {
                if(dataHolder == null) { return; }
                UpdateUtils.openPath(v.getContext(), new File(Json.getString(dataHolder.json, "path")).toString());
            });
        }

        public void bind(RecyclerViewAdapter2.DataHolder holder) {
            dataHolder = (YoutubeDataHolder) holder;
            final JSONObject json = dataHolder.json;
            final Context context = itemView.getContext();

            // Holders are recycled, so the indicator is cleared on every bind.
            Utils.setBackground(indicatorCurOpenTorrent, ContextCompat.getDrawable(context, android.R.color.transparent));

            mContentTextView.setText(Json.getString(json, "title"));

            final YoutubeService.Status status = YoutubeService.Status.create(Json.getString(json, "status"));

            // Progress mapping: ERROR and WAITING give 0, DOWNLOADING truncates the float (42.7
            // becomes 42), and any other status fills the bar to 100.
            switch (status) {
                case ERROR:
                case WAITING: {
                    mProgressBar.setProgress(0);
                    break;
                }
                case DOWNLOADING: {
                    mProgressBar.setProgress((int) Json.getFloat(json, "progress"));
                    break;
                }
                default: {
                    mProgressBar.setProgress(100);
                }
            }

            // The start/stop icon is fully opaque only while downloading and half transparent
            // otherwise.
            setPauseButtonState(status == YoutubeService.Status.DOWNLOADING);

            if(status == YoutubeService.Status.DOWNLOADING) {
                // ETA of -1 means the remaining time is unknown
                long eta = Json.getLong(json, "ETA");
                // An eta of 125 gives " • 02:05", and 0 gives an empty string.
                String timeLeft = (eta == -1 ? " \u2022 \u221e" : eta == 0 ? "" : " \u2022 " + DateUtils.formatElapsedTime(eta));
                setInfo("%1$s", timeLeft);
            } else {
                try {
                    // For any status other than downloading this shows the file's size on disk;
                    // File.length gives 0 for a missing file. An exception leaves the info text
                    // unchanged.
                    setInfo("%1s", Utils.calculateSize(context, new File(Json.getString(json, "path")).length()));
                } catch (Throwable ignore) {}
            }
            mInfoTextView.setTextColor(0xff636363);

            // Bar colour: green when completed, orange on error, blue for all other statuses.
            if(status == YoutubeService.Status.COMPLETED) {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_green));
            } else if(status == YoutubeService.Status.ERROR) {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_orange));
            } else {
                mProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
            }

            // The folder button is always hidden here, yet a plain row tap still runs its listener
            // through performClick.
            videoPlayButton.setVisibility(status == YoutubeService.Status.COMPLETED ? View.VISIBLE : View.GONE);
            openFolderButton.setVisibility(View.GONE);

            setSelectedState();
        }

        /**
         * Sets the icons and background at once, with no animation, so a rebound row shows its
         * state immediately.
         */
        private void setSelectedState() {
            if(dataHolder == null) { return; }
            if(SelectedUtils.isSelected(itemView.getContext(), Json.getString(dataHolder.json, "id"))) {
                mStartStopImageView.setScaleX(0);
                mSelectImageView.setScaleX(1);
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.background_selected));
            } else {
                mSelectImageView.setScaleX(0);
                mStartStopImageView.setScaleX(1);
                itemView.setBackgroundResource(R.drawable.item_background);
            }
        }

        private void setInfo(String format, Object... args) {
            mInfoTextView.setText(String.format(format, args));
        }

        /**
         * Runs in two 150 ms steps: the visible icon shrinks to scaleX 0, and only when that ends
         * does the other icon grow to 1. The full swap takes 300 ms.
         */
        private void setSelectedAnimated() {
            if(dataHolder == null) { return; }
            if(SelectedUtils.isSelected(itemView.getContext(), dataHolder.getId())) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.background_selected));
                ViewCompat.animate(mStartStopImageView).scaleX(0).setDuration(150L).setInterpolator(new AccelerateInterpolator()).setListener(new OnSimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        mStartStopImageView.clearAnimation();

                        ViewCompat.animate(mSelectImageView).scaleX(1).setDuration(150L).setInterpolator(new DecelerateInterpolator()).setListener(new OnSimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mSelectImageView.clearAnimation();
                            }
                        }).start();
                    }
                }).start();
            } else {
                itemView.setBackgroundResource(R.drawable.item_background);
                ViewCompat.animate(mSelectImageView).scaleX(0).setDuration(150L).setInterpolator(new AccelerateInterpolator()).setListener(new OnSimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        mSelectImageView.clearAnimation();

                        ViewCompat.animate(mStartStopImageView).scaleX(1).setDuration(150L).setInterpolator(new DecelerateInterpolator()).setListener(new OnSimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mStartStopImageView.clearAnimation();
                            }
                        }).start();
                    }
                }).start();
            }
        }

        @Override
        public void onClick(View view) {
            if(dataHolder == null) { return; }
            // A tap toggles selection in selected mode; otherwise it opens the downloaded file's
            // location.
            if (dataHolder.delegate.isSelectedMode()) {
                SelectedUtils.invert(view.getContext(), dataHolder.getId());
                setSelectedAnimated();
            } else {
                openFolderButton.performClick();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            final Context context = view.getContext();
            // Returns true even when unbound, so the long press is consumed and no tap follows.
            if(dataHolder == null) { return true; }
            final String id = dataHolder.getId();
            // Outside selected mode a long press always selects rather than toggling, which lets
            // it start a selection.
            if (dataHolder.delegate.isSelectedMode()) {
                SelectedUtils.invert(context, id);
            } else {
                SelectedUtils.setSelected(context, id, true);
            }
            setSelectedAnimated();
            // The delegate gets -1 and null in place of a position and item, so it learns that a
            // long press happened but not on which row.
            dataHolder.delegate.onItemLongClicked(-1, null);
            return true;
        }

        private void setPauseButtonState(boolean state) {
            mStartStopImageView.setAlpha(state ? 1f : 0.5f);
        }
    }
}
