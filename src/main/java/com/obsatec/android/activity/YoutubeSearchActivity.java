/*
 * onCreate sets up the list with an empty adapter and posts one search request, using the query
 * from the launching intent. Each object of the response's items becomes a YoutubeSearchDataHolder
 * row, and all rows reach the adapter in a single setData. onActivityResult forwards a download's
 * OK, with its data, and closes this screen, so the caller sees one result for the whole
 * search-and-download flow.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.data_holder.YoutubeSearchDataHolder;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.GetRequest;
import com.obsatec.android.utils.Json;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The video search for the search screen's text: lists the found videos; a video's download
 * opens YoutubeDownloadActivity, whose OK is handed back to the caller.
 */
public class YoutubeSearchActivity extends AppActivity {

    public static void show(Activity activity, String query) {
        Intent intent = new Intent(activity, YoutubeSearchActivity.class);
        intent.putExtra("query", query);
        activity.startActivityForResult(intent, ActivityResult.YoutubeSearchActivity);
    }

    /**
     * Created with the activity and filled only once, when the search answers.
     */
    private final RecyclerViewAdapter2 adapter = new RecyclerViewAdapter2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_search);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The query is sent as the q parameter; at most 25 results are asked for, limited to
        // videos, with their snippet part.
        new GetRequest(this)
                .setUrl("https://www.googleapis.com/youtube/v3/search")
                .addParam("part", "snippet")
                .addParam("type", "video")
                .addParam("maxResults", "25")
                .addParam("key", AppSettings.getGoogleApiKey())
                .addParam("q", getIntent().getStringExtra("query"))
                .setRequestListener(response -> {
                    ArrayList<RecyclerViewAdapter2.DataHolder> data = new ArrayList<>();
                    // Rows keep the order of the response's items array.
                    for (JSONObject item : Json.getArrayList(Json.create(response), "items")) {
                        data.add(new YoutubeSearchDataHolder(item));
                    }
                    adapter.setData(data);
                })
                .post();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a download's OK ends the search; a cancelled download leaves the list open for
        // another pick.
        if (requestCode == ActivityResult.YoutubeDownloadActivity && resultCode == RESULT_OK) {
            // The download's data goes on unchanged, so the caller that asked with
            // ActivityResult.YoutubeSearchActivity gets it.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
