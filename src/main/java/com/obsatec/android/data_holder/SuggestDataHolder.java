/*
 * Binds a suggestion JSON object to a two-line row. When the row is tapped, it returns that
 * suggestion's catalogue_url to the hosting Activity as a RESULT_OK result and finishes that
 * Activity. The static block registers the row factory with RecyclerViewAdapter2. bind stores the
 * holder so the click listener can read its JSON later.
 */
package com.obsatec.android.data_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.Utils;

import org.json.JSONObject;

public class SuggestDataHolder extends RecyclerViewAdapter2.DataHolder {
    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR;

    static {
        CREATOR = parent -> {
            // Inflated with attachToRoot false, so the view comes back unattached and parent only
            // supplies layout parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggest, parent, false);
            return new ViewHolder(view);
        };
        // Keyed by the class's hashCode. This runs once, when the class is first initialized, such
        // as on the first constructor call or the first read of CREATOR.
        RecyclerViewAdapter2.CREATORS.append(SuggestDataHolder.class.hashCode(), CREATOR);
    }

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder {
        private final TextView mTitleTextView;
        private final TextView mSummaryTextView;

        private SuggestDataHolder mDataHolder;

        private ViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            mSummaryTextView = (TextView) itemView.findViewById(R.id.summary_text_view);

            itemView.setOnClickListener(view -> {
                // Taps that arrive before the first bind are ignored.
                if (mDataHolder == null) return;
                Context context = view.getContext();
                // If the view's context is not an Activity, the tap does nothing.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent();
                    intent.putExtra("catalogue_url", Json.getString(mDataHolder.json, "catalogue_url"));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }

        @Override
        public void bind(RecyclerViewAdapter2.DataHolder object) {
            // Holders of any other type are ignored, which leaves the previous text and click
            // target in place.
            if (object instanceof SuggestDataHolder) {
                mDataHolder = (SuggestDataHolder) object;
                JSONObject json = mDataHolder.json;

                // The title is URL-decoded before display. The summary joins two fields, e.g.
                // release_date "2019" and video_type "movie" become "2019 / movie".
                mTitleTextView.setText(Utils.urlDecode(Json.getString(json, "title")));
                mSummaryTextView.setText(
                        Json.getString(json, "release_date") + " / " +
                        Json.getString(json, "video_type")
                );
            }
        }
    }

    private JSONObject json;

    public SuggestDataHolder(JSONObject json) {
        this.json = json;
    }
}
