/*
 * Runs YoutubeSearchActivity against StandInServer, opened by a plain caller activity through
 * show. The test waits for two result items, binds the second one by hand, waits for its duration
 * to load, then taps its download button and checks the intent started for
 * YoutubeDownloadActivity. Finally it feeds an OK result back and checks that the search screen
 * passes RESULT_OK on to its own caller.
 */
package com.obsatec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.libtorrent.Polls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The video search (hidden by AppSettings.isYoutube) against the stand-in of its https host.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchActivityTest {

    @Test
    public void theFoundVideosShowTheirDurationsAndADownloadOpensTheDownloadScreen() throws Exception {
        StandInServer.start();
        Polls.setWifi(RuntimeEnvironment.getApplication(), true);
        // A plain activity is enough as caller, since show only needs something to start the
        // screen for a result.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        YoutubeSearchActivity.show(caller, "sintel");
        ShadowActivity.IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ActivityResult.YoutubeSearchActivity, open.requestCode);

        YoutubeSearchActivity search = Robolectric.buildActivity(YoutubeSearchActivity.class, open.intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // The results arrive from the network, so the wait is for the adapter's count rather than
        // for laid-out rows.
        Polls.await(() -> list.getAdapter().getItemCount() == 2, 20000);
        RecyclerViewAdapter2 adapter = (RecyclerViewAdapter2) list.getAdapter();
        // The row at position 1 is made and bound directly through the adapter, so its views exist
        // whether or not the list has laid it out.
        RecyclerViewAdapter2.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        View row = holder.itemView;
        assertEquals("Sintel - full movie", ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
        TextView duration = row.findViewById(R.id.duration_text_view);
        // The duration is shown only once its own answer has come, after the row itself.
        Polls.await(() -> duration.getVisibility() == View.VISIBLE, 20000);
        assertEquals("14:48", duration.getText().toString());

        row.findViewById(R.id.download_button).performClick();
        ShadowActivity.IntentForResult download = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ActivityResult.YoutubeDownloadActivity, download.requestCode);
        assertEquals(YoutubeDownloadActivity.class.getName(), download.intent.getComponent().getClassName());
        assertEquals("Sintel - full movie", download.intent.getStringExtra("title"));
        assertEquals("https://www.youtube.com/watch?v=sintel02", download.intent.getStringExtra("url"));

        // the download screen's OK goes back to the search screen's caller
        shadowOf(search).receiveResult(download.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }
}
