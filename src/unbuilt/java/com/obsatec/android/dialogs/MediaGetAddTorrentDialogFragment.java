/*
 * Collects a torrent source, either a local .torrent file or a typed http/https/magnet link, and
 * checks it against torrents already in the download service. It then passes the source on to
 * AddTorrentDialog. In local mode the path arrives through onTorrentFileSelected from
 * SelectTorrentFileDialog; in URL mode the text is validated as it is typed to enable OK. On OK, a
 * local path goes straight to AddTorrentDialog, a magnet link is turned into a torrent file by
 * MagnetTask, and an http/https link is downloaded by AsyncDLTask. Those tasks open
 * AddTorrentDialog from onPostExecute. isLocalmode, switched by the radio group, selects the
 * branch, and every child dialog is shown through the host activity's IDialogHelper.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.dialogs.AddTorrentDialog.AddType;
import com.obsatec.android.dialogs.task.CreateTorrentFileFromMagnet;
import com.obsatec.android.dialogs.task.DownloadTorrentFileAsync;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.utils.IExterminatus;
import com.obsatec.android.utils.IOnTorrentFileSelectedListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * The Class MediaGetAddTorrentDialogFragment.
 * 
 */
public class MediaGetAddTorrentDialogFragment extends DialogFragment implements IOnTorrentFileSelectedListener, IExterminatus {

    /**
     * Passed as the parent tag to the child dialogs and tasks started from here.
     */
    public static final String TAG = "MediaGetAddTorrentDialogFragment";

    private TextView tvOk;
    private TextView tvCancel;
    private Button btnSelectTorrentFile;
    private EditText editTextUrl;
    private TextView tvDescriptionLabel;
    
    /**
     * Holds the latest magnet conversion; it is cancelled when OK starts a new one and in onPause.
     */
    private MagnetTask magnetTask;
    /**
     * True while the local-file controls are shown; it decides which branch the OK button takes.
     */
    private boolean isLocalmode;    
    /**
     * Set only by onTorrentFileSelected; OK stays disabled in local mode until it is set.
     */
    private String pathToTorrentFile;
    
    public MediaGetAddTorrentDialogFragment() {
        // Requires empty public constructor
    }

    /**
     * Creates a new instance.
     * 
     * @return the dialog fragment
     */
    public static DialogFragment newInstance(String parentTag, boolean showRg) {

        MediaGetAddTorrentDialogFragment frag = new MediaGetAddTorrentDialogFragment();
        Bundle args = new Bundle();
        args.putString("parent.fragment.tag", parentTag);
        args.putBoolean("parent.fragment.rg", showRg);
        frag.setArguments(args);
        return frag;
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending magnet conversion when the dialog is paused.
        if(magnetTask!=null){
            magnetTask.cancel(true);
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.MediaGetDialogSlideFromTopAnimation_Window;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_torrent_first, container, false);
	}

	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean showRg = getArguments().getBoolean("parent.fragment.rg");
        
        tvOk = (TextView) view.findViewById(R.id.tvOK);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        btnSelectTorrentFile = (Button) view.findViewById(R.id.btnChangeSavePath);
        editTextUrl = (EditText) view.findViewById(R.id.editTextMagnetURL);
        tvDescriptionLabel =  (TextView) view.findViewById(R.id.tvDescriptionLabel);

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rgAddTorrentFirst);
        
        btnSelectTorrentFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the file picker, passing this fragment's name as its parent tag; the
                // chosen path is delivered through onTorrentFileSelected, which enables OK.
                showDialog(SelectTorrentFileDialog.newInstance("MediaGetAddTorrentDialogFragment"), "SelectTorrentFileDialog");
            }
        });

        editTextUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    @SuppressWarnings("unused")
                    URL eUrl = new URL(String.valueOf(s).trim());
                    tvOk.setEnabled(true);
                } catch (MalformedURLException e) {

                    tvOk.setEnabled(false);

                    try {
                        Uri parsedUri = Uri.parse(String.valueOf(s).trim());
                        String scheme = parsedUri.getScheme();

                        if (scheme.equals("magnet")) {
                            tvOk.setEnabled(true);
                        }

                    } catch (java.lang.NullPointerException eUnused) {
                        tvOk.setEnabled(false);
                    }
                }

            }
        });

        
        // The dialog always starts in local-file mode. OK stays disabled until a file is chosen.
        editTextUrl.setVisibility(View.GONE);
        btnSelectTorrentFile.setVisibility(View.VISIBLE);
        isLocalmode=true;
        tvDescriptionLabel.setText(R.string.label_select_torrent);
        // Both branches leave OK disabled at start; only the radio group's visibility depends on
        // showRg.
        if(showRg){
        	tvOk.setEnabled(false);
        }else{
        	tvOk.setEnabled(false);
        	rg.setVisibility(View.GONE);
        }
        
        tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
                if(isLocalmode){//File mode
                    // Duplicate check by file path; a non-negative position is stored in
                    // itemToShake, and a toast is shown instead of opening the next dialog.
                    int pos = MediaGetDownloadService.isTorrentAlreadyInList(pathToTorrentFile,null);
                    if(pos!=-1){
                        MediaGetActivity.itemToShake=pos;
                        Toast.makeText(getActivity(),R.string.toast_error_dublicate_torrent_content,Toast.LENGTH_LONG).show();
                    }else{

                        AddTorrentDialog newFragment = AddTorrentDialog.newInstance(TAG, pathToTorrentFile, AddType.TORRENT_ADD_TYPE_FILE_IN);
                        showDialog(newFragment, "AddTorrentDialog");

                    }
                }else{//URL mode

                	// The trimmed text is re-parsed here, and its scheme alone picks the magnet or
                	// download branch.
                	String url = editTextUrl.getText().toString().trim();

                    Uri parsedUri = Uri.parse(url);
                    String scheme = parsedUri.getScheme();


                    if (scheme.equals("magnet")) {
                        // Magnet links are checked for duplicates by their URL string before any
                        // conversion starts.
                        int pos = MediaGetDownloadService.isTorrentAlreadyInList(null, url);
                        if (pos != -1) {
                        	MediaGetActivity.itemToShake = pos;
                        	Toast.makeText(getActivity(), R.string.toast_error_dublicate_torrent_content, Toast.LENGTH_LONG).show();
                        }else{
                            // Only one conversion is kept running, so at most one magnet result
                            // opens AddTorrentDialog.
                            if(magnetTask!=null){
                                magnetTask.cancel(true);
                            }
                            magnetTask =new MagnetTask(getContext(), AddType.TORRENT_ADD_TYPE_MAGNET_IN, TAG);
                            magnetTask.execute(url);
                        }
                    }
                    // The "http" and "https" schemes start a download.
                    if (scheme.equals("http") || scheme.equals("https")) {
                        // The download task is not stored, so onPause does not cancel it; its
                        // duplicate check happens only after the file is downloaded.
                        AsyncDLTask dlAsync=new AsyncDLTask(getContext(), AddType.TORRENT_ADD_TYPE_URL_IN, TAG);
                        dlAsync.execute(url);
                    }
                }

            }
        });

        
        tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        
        
        // Each switch disables OK until the new mode's input is valid; clearing the URL text also
        // runs afterTextChanged on empty text. Returning to local mode resets the button label,
        // but pathToTorrentFile keeps the earlier pick.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	
            	switch (checkedId) {
            
				case R.id.radioMagnet:
					tvOk.setEnabled(false);
					editTextUrl.setText(null);
					editTextUrl.setVisibility(View.VISIBLE);
					btnSelectTorrentFile.setVisibility(View.GONE);
					isLocalmode=false;
					tvDescriptionLabel.setText(R.string.label_enter_the_url_or_magnet);
					break;


				case R.id.radioLocalStorage:
					tvOk.setEnabled(false);
					btnSelectTorrentFile.setText(getString(R.string.label_browse));
					editTextUrl.setVisibility(View.GONE);
					btnSelectTorrentFile.setVisibility(View.VISIBLE);
					isLocalmode=true;
					tvDescriptionLabel.setText(R.string.label_select_torrent);
					break;
					
            	default:
            	    break;
            	}
            }
        });

    }
    

    /**
     * After the superclass finishes, a downloaded file is checked for duplicates by its local
     * path, because the URL itself was not checked before downloading. Only a new file opens
     * AddTorrentDialog, with the parent tag and add type given to the constructor.
     */
    private class AsyncDLTask extends DownloadTorrentFileAsync {
    
        public AsyncDLTask(Context c, AddType addType, String parentTag) {
            super(c, addType, parentTag);
        }
    
        @Override
        protected void onPostExecute(String unused) {
    
            super.onPostExecute(unused);
            if (getTorrentfile() != null) {
                int pos = MediaGetDownloadService.isTorrentAlreadyInList(getTorrentfile().getPath(), null);
                if (pos != -1) {
                    MediaGetActivity.itemToShake = pos;
                    Toast.makeText(getContext(), R.string.toast_error_dublicate_torrent_content, Toast.LENGTH_LONG).show();
                } else {
                    AddTorrentDialog newFragment = AddTorrentDialog.newInstance(getParentTag(),getTorrentfile().getPath(),getAddType());
                	MediaGetAddTorrentDialogFragment.this.showDialog(newFragment, "AddTorrentDialog");
                }
            }
        }
    
    }
    
    /**
     * A non-null result is the path of the torrent file built from the magnet link. On null,
     * isTorrentAlreadyListed tells a duplicate apart from a loading failure, and each case shows
     * its own toast.
     */
    private class MagnetTask extends CreateTorrentFileFromMagnet {
    
        public MagnetTask(Context context, AddType addType, String parentTag) {
            super(context, addType, parentTag);
        }
    
        @Override
        protected void onPostExecute(String result) {
    
            super.onPostExecute(result);
            if (result != null) {
            	AddTorrentDialog newFragment = AddTorrentDialog.newInstance(getParentTag(),result,getAddType());
            	MediaGetAddTorrentDialogFragment.this.showDialog(newFragment, "AddTorrentDialog");
            } else {
                if(isTorrentAlreadyListed()){
                    Toast.makeText(getContext(), R.string.toast_error_dublicate_torrent_content, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getContext(), R.string.magnet_loading_error, Toast.LENGTH_LONG).show();
                }
            }
    
        }
    
    }
    
    
    
    /**
     * Child dialogs are shown only when the host activity implements IDialogHelper; otherwise, or
     * when the fragment is detached, nothing is shown.
     */
    private void showDialog(DialogFragment df, String tag){
    	
    	Activity act = getActivity();
    	
    	if(act instanceof IDialogHelper){
    		((IDialogHelper) act).showDialog(df, tag);
    	}
    }

    /**
     * Receives the picked path, shows it on the browse button and enables OK for the local branch.
     */
    @Override
    public void onTorrentFileSelected(String path){
    	pathToTorrentFile = path;
        btnSelectTorrentFile.setText(path);
        tvOk.setEnabled(true);
    }
    public interface IOnAddTorrentListener {
        public void onAddTorrentFile();
        public void onAddMagnetUri(String magnet, String parentTag);
    }

	@Override
	public void terminate() {
		// Dismisses with state loss allowed, so terminate also works after the activity has saved
		// its state.
		dismissAllowingStateLoss();
	}
}
