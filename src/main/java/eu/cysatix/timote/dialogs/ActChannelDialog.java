/*
 * Shows a dialog about the currently running channel. It inflates a layout with two view switchers
 * and starts ActChannelDownloader with both switchers and two "nothing running" texts. It also
 * offers a button to stream the channel and one to close. The stream button reads tac, which only
 * setTac assigns; until it is set, pressing the button does nothing.
 */
package eu.cysatix.timote.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.asynctasks.ActChannelDownloader;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TActChannel;

public class ActChannelDialog extends DialogFragment {
 	
	/**
	 * Channel the stream button plays. It stays null until setTac is called.
	 */
	private TActChannel tac;
	
    public static ActChannelDialog newInstance() {
    	return new ActChannelDialog();
    }
    
    
    public TActChannel getTac() {
		return tac;
	}


	public void setTac(TActChannel tac) {
		this.tac = tac;
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and theme must be set before the dialog is created, which is why this happens in
        // onCreate and not in onCreateView.
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_actchannel, container, false);
        
        
        ViewSwitcher vs1 = (ViewSwitcher)v.findViewById(R.id.dlg_actCh_Switcher);
        ViewSwitcher vs2 = (ViewSwitcher)v.findViewById(R.id.dlg_actCh_Switcher2);
        
        Button streamButton = (Button)v.findViewById(R.id.dlg_actCh_stream);
        Button closeButton = (Button)v.findViewById(R.id.dlg_actCh_close);
        
        streamButton.setOnClickListener(new View.OnClickListener() {
	        @
	        Override
	        public void onClick(View v) {
	               // Needs a non-null chid whose trimmed length is above 1. For example, " 5 "
	               // trims to "5" and is ignored, while "12" passes. The stream value is turned
	               // into a streaming intent by the current connection interface.
	               if (tac != null && tac.getChid()!= null && tac.getChid().trim().length() > 1)
	           		{
	           		   startActivity(ConManager.getConInterface().getStreamingIntent(tac.getStream()));
	           		}
	          }
        });
        
        closeButton.setOnClickListener(new View.OnClickListener() {
	        @
	        Override
	        public void onClick(View v) {
	               // getDialog() is null when the fragment is not shown as a dialog, so the guard
	               // avoids a NullPointerException.
	               if (getDialog() != null)
	               getDialog().dismiss();
	          }
        });
        
        // A new download task starts every time the view is created, for example again after a
        // rotation.
        ActChannelDownloader adl = new ActChannelDownloader(vs1, vs2, getString(R.string.txt_nothingrunnign), getString(R.string.txt_notingrunningext), getActivity());
        adl.execute();
        
        return v;
    }
    
    public void showToast(String msg)
    {
    	Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
