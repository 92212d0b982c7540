/*
 * Shows one YouTube search result as a row with a thumbnail, an HTML-decoded title and a duration.
 * The JSON has the Data API search shape, with "snippet" and "id"/"videoId". Loading the class
 * registers CREATOR in RecyclerViewAdapter2.CREATORS, keyed by the class hashCode. If the item has
 * no "duration" yet, bind asks the videos endpoint for contentDetails, converts the ISO 8601 value
 * to colon form and writes it back into the item's JSON. The download button opens
 * YoutubeDownloadActivity with the title and watch URL, and a row tap opens the URL.
 */
package com.obsatec.android.data_holder;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.activity.YoutubeDownloadActivity;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.GetRequest;
import com.obsatec.android.utils.Json;
import lib.app.store.utils.OnSingleClickListener;
import com.obsatec.android.utils.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class YoutubeSearchDataHolder extends RecyclerViewAdapter2.DataHolder {

    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR = parent -> {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_youtube, parent, false);
        return new ViewHolder(view);
    };

    private final JSONObject json;

    static {
        RecyclerViewAdapter2.CREATORS.append(YoutubeSearchDataHolder.class.hashCode(), CREATOR);
    }

    public YoutubeSearchDataHolder(JSONObject json) {
        this.json = json;
    }

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder {
        private ImageView imageView;
        private TextView titleTextView;
        private TextView durationTextView;

        /**
         * Starts as an empty object rather than null and is replaced on each bind; the click
         * listeners read it at click time, so they act on the item currently bound.
         */
        private JSONObject json = new JSONObject();

        private ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.image_view);
            titleTextView = view.findViewById(R.id.title_text_view);
            durationTextView = view.findViewById(R.id.duration_text_view);

            ImageView downloadButton = view.findViewById(R.id.download_button);
            downloadButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Context context = v.getContext();
                    // Both listeners act only when the context is an Activity; otherwise the tap
                    // does nothing.
                    if (context instanceof Activity) {
                        YoutubeDownloadActivity.show((Activity) context, Json.getString(json, "snippet", "title"), getUrl());
                    }
                }
            });

            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Context context = view.getContext();
                    if (context instanceof Activity) {
                        Utils.openUrl((Activity) context, getUrl());
                    }
                }
            });
        }

        public void bind(RecyclerViewAdapter2.DataHolder dataHolder) {
            json = ((YoutubeSearchDataHolder)dataHolder).json;

            try {
                // The placeholder shows while the image loads, and any exception from Picasso is
                // swallowed.
                Picasso.get()
                        .load(Json.getString(json, "snippet", "thumbnails", "high", "url"))
                        .placeholder(R.drawable.ic_youtube_placeholder)
                        .into(imageView);
            } catch (Throwable ignore) {}

            // Decodes HTML entities, which search titles may contain, before display.
            titleTextView.setText(Html.fromHtml(Json.getString(json, "snippet", "title")));

            String duration = Json.getString(json, "duration");
            // A duration cached by an earlier response skips the network request.
            if(Utils.isString(duration)) {
                durationTextView.setText(duration);
                durationTextView.setVisibility(View.VISIBLE);
            } else {
                final String videoId = Json.getString(json, "id", "videoId");
                new GetRequest(itemView.getContext())
                        .setUrl("https://www.googleapis.com/youtube/v3/videos")
                        .addParam("part", "contentDetails")
                        .addParam("key", AppSettings.getGoogleApiKey())
                        .addParam("id", videoId)
                        .setRequestListener(response -> {
                            JSONObject json = Json.create(response);
                            String formattedDuration = durationFormat(Json.getString(json, "items", 0, "contentDetails", "duration"));

                            // `json` here is the response, while `this.json` is the field. The
                            // holder may be rebound to another video before the reply arrives, so
                            // the videoId check keeps the result from landing on the wrong row.
                            if(Utils.isString(formattedDuration) && Utils.isStringsEquals(videoId, Json.getString(this.json, "id", "videoId"))) {
                                durationTextView.setText(formattedDuration);
                                durationTextView.setVisibility(View.VISIBLE);

                                // cached only while the holder still shows the same video
                                try {
                                    // Writes into the same JSONObject the data holder owns, so
                                    // binding this item again skips the request.
                                    this.json.put("duration", formattedDuration);
                                } catch (Throwable ignore) {}
                            }
                        })
                        .post();
            }
        }

        // turns a duration like "PT4M13S" into "04:13"
        private String durationFormat(String duration) {
            try {
                StringBuilder formatted = new StringBuilder();
                // The two replacements fill missing minutes and seconds: "PT1H" becomes
                // "PT1H0M0S", splits into "1", "0", "0" (the leading empty piece is skipped) and
                // comes out as "01:00:00". "PT2M" gives "02:00".
                String[] split = duration.replaceAll("H(?!.*M)", "H0M").replaceAll("(?<=[HM])$", "0S").split("(\\D+)");
                for (String aSplit : split) {
                    if (Utils.isString(aSplit)) {
                        formatted.append(formatSS(aSplit)).append(":");
                    }
                }

                // If nothing was appended, charAt(-1) throws; the catch then returns the input
                // unchanged, and a null input also comes back as null.
                if (formatted.charAt(formatted.length() - 1) == ':') {
                    formatted.delete(formatted.length() - 1, formatted.length());
                }

                // A seconds-only value such as "PT45S" leaves just "45", which gets the "00:"
                // prefix.
                if (formatted.toString().contains(":")) {
                    duration = formatted.toString();
                } else {
                    duration = "00:" + formatted.toString();
                }
            } catch (Throwable ignore) {}

            return duration;
        }

        /**
         * Left-pads with zeros to at least two characters, so "5" becomes "05"; longer strings
         * come back unchanged.
         */
        private String formatSS(String s) {
            while (s.length() < 2) {
                s = "0" + s;
            }

            return s;
        }

        /**
         * Built from "id"/"videoId", the same key the duration request and its stale-reply check
         * use.
         */
        private String getUrl() {
            return "https://www.youtube.com/watch?v=" + Json.getString(json, "id", "videoId");
        }
    }
}
