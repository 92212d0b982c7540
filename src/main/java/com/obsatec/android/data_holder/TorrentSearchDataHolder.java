/*
 * Shows one torrent search result, held as a JSONObject, as a RecyclerView row with title,
 * "ripping" text, size and a three-star rating, and turns a tap on its download button into a file
 * path or a magnet link. When the JSON has "torrent_url", the .torrent file is fetched on a
 * background thread into the app's external files directory, and a progress view replaces the
 * button meanwhile. Otherwise a magnet URI is built from "infohash". The result goes to the
 * holder's OnClickListener when one is set, or else back to the hosting Activity as a RESULT_OK
 * extra before the Activity finishes.
 */
package com.obsatec.android.data_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.utils.Json;
import lib.app.store.utils.OnSingleClickListener;
import com.obsatec.android.utils.SearchTorrentUtils;
import com.obsatec.android.utils.Utils;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class TorrentSearchDataHolder extends RecyclerViewAdapter2.DataHolder {

    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR = parent -> {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_torrent_search, parent, false);
        return new ViewHolder(view);
    };

    static {
        // Stores CREATOR in the shared CREATORS table under this class's hashCode() when the class
        // is initialized.
        RecyclerViewAdapter2.CREATORS.append(TorrentSearchDataHolder.class.hashCode(), CREATOR);
    }

    private JSONObject json;
    /**
     * May be null, and then results are returned to the hosting Activity instead.
     */
    private OnClickListener listener;

    public TorrentSearchDataHolder(JSONObject json, OnClickListener listener) {
        this.json = json;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder {

        /**
         * Null until the first bind. The download handler checks it and does nothing before then.
         */
        private TorrentSearchDataHolder dataHolder;

        private TextView titleTextView;

        private TextView rippingTextView;

        private TextView sizeTextView;

        private ImageView playImageView;

        private ImageView downloadImageView;

        private View progressDownload;

        private ViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.title_text_view);
            rippingTextView = itemView.findViewById(R.id.ripping_text_view);
            sizeTextView = itemView.findViewById(R.id.size_text_view);
            playImageView = itemView.findViewById(R.id.play_image_view);
            downloadImageView = itemView.findViewById(R.id.download_image_view);
            progressDownload = itemView.findViewById(R.id.download_progress);

            downloadImageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (dataHolder != null) {
                        Context context = itemView.getContext();
                        // The download branch needs no Activity. The magnet branch below runs only
                        // when the context is an Activity, even if a listener is set.
                        if (dataHolder.json.has("torrent_url")) {
                            // Progress replaces the button until onPostExecute restores it,
                            // whether or not the download succeeded.
                            progressDownload.setVisibility(View.VISIBLE);
                            downloadImageView.setVisibility(View.INVISIBLE);
                            // Every download writes its own file name, so downloads running at
                            // the same time do not share a file.
                            File file = new File(context.getExternalFilesDir(null), "temp_" + UUID.randomUUID() + ".torrent");
                            // executeOnExecutor with THREAD_POOL_EXECUTOR lets downloads from
                            // several rows run in parallel instead of queuing on AsyncTask's
                            // default serial executor.
                            new AsyncTask<Void, Void, Void>() {
                                private boolean isOk;

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // isOk is written on the worker thread and read in
                                    // onPostExecute on the main thread, and AsyncTask orders those
                                    // two steps.
                                    isOk = Utils.downloadFileToFile(Json.getString(dataHolder.json, "torrent_url"), file, null);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    progressDownload.setVisibility(View.GONE);
                                    downloadImageView.setVisibility(View.VISIBLE);
                                    // On failure only the button comes back. Nothing is reported
                                    // and no listener is called.
                                    if (isOk) {
                                        if (dataHolder.listener != null) {
                                            dataHolder.listener.onClick(file.getPath(), null);
                                        } else {
                                            Context context = itemView.getContext();
                                            // Without a listener, the path is returned as the
                                            // "download_file" extra, and only when the row's
                                            // context is an Activity.
                                            if (context instanceof Activity) {
                                                Activity activity = (Activity) context;
                                                Intent intent = new Intent();
                                                intent.putExtra("download_file", file.getPath());
                                                activity.setResult(Activity.RESULT_OK, intent);
                                                activity.finish();
                                            }
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else if (context instanceof Activity) {
                            // Example: an infohash of "abc123" gives "magnet:?xt=urn:btih:abc123".
                            String magnet = "magnet:?xt=urn:btih:" + Json.getString(dataHolder.json, "infohash");
                            if (dataHolder.listener != null) {
                                dataHolder.listener.onClick(null, magnet);
                            } else {
                                Activity activity = ((Activity) context);
                                Intent intent = new Intent();
                                intent.putExtra("download_magnet", magnet);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void bind(RecyclerViewAdapter2.DataHolder data) {
            if (data instanceof TorrentSearchDataHolder) {
                dataHolder = ((TorrentSearchDataHolder) data);
                JSONObject json = dataHolder.json;

                titleTextView.setText(Json.getString(json, "title"));
                rippingTextView.setText(Json.getString(json, "ripping"));
                // When "peersCount" is present, "size" is read as a number of bytes and formatted
                // by Utils.readableFileSize. Without it, "size" is shown as the stored string.
                if (json.has("peersCount")) {
                    long size = Json.getLong(json, "size");
                    sizeTextView.setText(Utils.readableFileSize(size));
                } else {
                    sizeTextView.setText(Json.getString(json, "size"));
                }

                // A recycled holder may still show the progress view from a download started for
                // another row, so every bind resets the button.
                progressDownload.setVisibility(View.GONE);
                downloadImageView.setVisibility(View.VISIBLE);

                setStars(json);
            }
        }

        /**
         * Star k is lit when the rating n is at least k. For example, n = 2 lights the first two
         * and leaves the third unlit, n of 0 or less lights none, and 3 or more lights all.
         */
        private void setStars(JSONObject json) {
            int n = SearchTorrentUtils.stars(json);

            ImageView starImageView1 = itemView.findViewById(R.id.star_image1);
            starImageView1.setImageResource(n > 0 ? R.drawable.ic_star_selected : R.drawable.ic_star_unselected);

            ImageView starImageView2 = itemView.findViewById(R.id.star_image2);
            starImageView2.setImageResource(n > 1 ? R.drawable.ic_star_selected : R.drawable.ic_star_unselected);

            ImageView starImageView3 = itemView.findViewById(R.id.star_image3);
            starImageView3.setImageResource(n > 2 ? R.drawable.ic_star_selected : R.drawable.ic_star_unselected);
        }
    }

    /**
     * One argument is non-null per call: filePath after a torrent_url download, or magnet for an
     * infohash result.
     */
    public interface OnClickListener {
        void onClick(String filePath, String magnet);
    }
}
