/*
 * Shows a confirmation dialog for removing a torrent, where the user can also choose to delete its
 * downloaded content. newInstance stores the torrent file name, content name and parent fragment
 * tag as arguments, and onCreateView reads them back when it builds the view. The radio group sets
 * isDeleteContent. The OK handler reads that value to log analytics, ask MediaGetDownloadService
 * to remove the torrent, maybe show an ad, and call terminate on the parent fragment if it
 * implements IExterminatus.
 */
package com.obsatec.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.utils.IExterminatus;

import java.util.HashMap;
import java.util.Map;

public class RemoveTorrent extends DialogFragment
{
    public final static String TAG="RemoveTorrent";

    private final static String TORRENT_FILE_NAME_KEY="torrentName";
    private final static String TORRENT_CONTENT_NAME_KEY="torrentContentName";

    /**
     * 0 removes only the torrent and 1 also removes its content. Only the radio listener changes
     * it, and the value goes unchanged to the analytics events and the service call.
     */
    private int isDeleteContent;
    private RadioGroup rgDelete;

    /**
     * The values go in the arguments Bundle so they survive fragment recreation. A null parentTag
     * means no parent fragment is notified after removal.
     */
    public static RemoveTorrent newInstance(String parentTag, String torrentFileName, String torrentContetnName)
    {
        RemoveTorrent f = new RemoveTorrent();

        Bundle b = new Bundle();
        b.putString(TORRENT_FILE_NAME_KEY, torrentFileName);
        b.putString(TORRENT_CONTENT_NAME_KEY, torrentContetnName);

        b.putString("parent.fragment.tag", parentTag);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle arg0)
    {
        super.onActivityCreated(arg0);
        // The dialog has been created by this point, so its window attributes can be changed here.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogSlideFromBottomAnimation_Window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Pre-loads an ad of the same type that the OK handler may later show with Appodeal.show.
        Appodeal.cache(getActivity(), 1);
        // Reset on each view creation so the default matches an unchecked radio group, which means
        // remove only the torrent.
        isDeleteContent=0;
        final String torrentName=getArguments().getString(TORRENT_FILE_NAME_KEY);
        final String torrentContentName=getArguments().getString(TORRENT_CONTENT_NAME_KEY);
        View dialogView=inflater.inflate(R.layout.dialog_remove_torrent, container, false);
        TextView tvOk=(TextView)dialogView.findViewById(R.id.tvOK);
        tvOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Send GA event
                Tracker tracker= ((MediaGetActivity)getActivity()).getGATracker();
                // The label follows the flag: 0 gives "Only_Torrent" and any other value gives
                // "Torrent_And_Files".
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Torrent_Control")
                        .setAction("Torrent_Delete")
                        .setLabel(isDeleteContent==0?"Only_Torrent":"Torrent_And_Files")
                        .build());

                Map<String,String> torrentParams = new HashMap<String, String>();
                // Concatenation turns the flag into the string "0" or "1" for Flurry.
                torrentParams.put("isDeleteContent",""+isDeleteContent);
                FlurryAgent.logEvent("RemoveTorrent",torrentParams);
                MediaGetDownloadService.RemoveTorrent(getActivity(), torrentName, isDeleteContent);
                // The ad is shown only when MediaGetActivity.checkAdDay allows it.
                if (MediaGetActivity.checkAdDay(getActivity())){
                    Appodeal.show(getActivity(), 1);
                }
                String parentTag = getArguments().getString("parent.fragment.tag", null);
                if (parentTag != null)
                {
                    Fragment parentFragment = getFragmentManager().findFragmentByTag(parentTag);

                    // instanceof is false for null, so a parent that is missing or does not
                    // implement IExterminatus is skipped.
                    if (parentFragment instanceof IExterminatus)
                        ((IExterminatus) parentFragment).terminate();

                }
                // Allows the dismiss even after the activity state has been saved, instead of
                // throwing.
                dismissAllowingStateLoss();
            }
        });

        TextView tvCancel=(TextView)dialogView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cancel goes through the dialog's cancel path, so the torrent is left untouched.
                getDialog().cancel();
            }
        });

        rgDelete=(RadioGroup) dialogView.findViewById(R.id.rgDelete);
        rgDelete.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton btn=(RadioButton) group.findViewById(checkedId);
                // Checked ids other than these two buttons leave the flag unchanged.
                if (btn.getId() == R.id.rbTorrent)
                    isDeleteContent=0;
                else if (btn.getId() == R.id.rbContent)
                    isDeleteContent=1;
            }
        });

        TextView message=(TextView)dialogView.findViewById(R.id.license_01);
        // The message view shows the torrent's content name, not the torrent file name.
        message.setText(torrentContentName);
        return dialogView;
    }

}
