/*
 * Supplies RecyclerViewAdapter2 with one row that holds all catalog matches as inflated child
 * views. A static CREATOR builds the ViewHolder and is registered under the class's hash code.
 * bind fills the row from the holder's JSON list, and a click on any child hands that match back
 * to the calling activity.
 */
package com.obsatec.android.data_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The search's catalog matches, one row scrolled sideways; a tap returns the match's
 * catalogue_url to the caller, as a suggestion's tap does.
 */
public class CatalogListDataHolder extends RecyclerViewAdapter2.DataHolder {

    public static RecyclerViewAdapter2.ViewHolderCreator CREATOR = parent -> {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catalog_list, parent, false);
        return new ViewHolder(view);
    };

    static {
        // Runs once, at class initialisation, which creating the first holder triggers. The
        // creator is therefore registered before any holder of this type is bound.
        RecyclerViewAdapter2.CREATORS.append(CatalogListDataHolder.class.hashCode(), CREATOR);
    }

    private final ArrayList<JSONObject> items;

    public CatalogListDataHolder(ArrayList<JSONObject> items) {
        // The list is kept by reference, not copied.
        this.items = items;
    }

    public static class ViewHolder extends RecyclerViewAdapter2.ViewHolder {
        private final ViewGroup listLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            listLayout = itemView.findViewById(R.id.list_layout);
        }

        @Override
        public void bind(RecyclerViewAdapter2.DataHolder data) {
            if (data instanceof CatalogListDataHolder) {
                // A recycled holder still has the previous row's children. Clearing them first
                // stops matches from piling up across binds.
                listLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
                for (JSONObject json : ((CatalogListDataHolder) data).items) {
                    View item = inflater.inflate(R.layout.item_catalog_list_item, listLayout, false);
                    ((TextView) item.findViewById(R.id.title_text_view)).setText(Utils.urlDecode(Json.getString(json, "title")));
                    ((TextView) item.findViewById(R.id.summary_text_view)).setText(
                            Json.getString(json, "release_date") + " / " + Json.getString(json, "video_type"));
                    item.setOnClickListener(v -> {
                        Context context = v.getContext();
                        // Only an Activity context can return a result. With any other context the
                        // tap does nothing.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.setResult(Activity.RESULT_OK,
                                    new Intent().putExtra("catalogue_url", Json.getString(json, "catalogue_url")));
                            // Finishing delivers RESULT_OK with the catalogue_url extra to whoever
                            // started this activity for a result.
                            activity.finish();
                        }
                    });
                    listLayout.addView(item);
                }
            }
        }
    }
}
