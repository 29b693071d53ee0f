/*
 * Lets the user pick a recording location for a timer and sends the timer to the box straight
 * away. The timer and the list of paths travel in the fragment arguments, so both are available
 * again after recreation. onCreateView lists the paths. A click stores the chosen path in the
 * timer, calls sendTimer on the current connection interface, reports the outcome in a toast and
 * closes the dialog.
 */
package eu.cysatix.timote.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.helper.comStyles;

import java.util.ArrayList;

public class LocationChooserDialog extends DialogFragment {
 	
	private TTimer timer;
	private ArrayList<String> paths;
	
    public static LocationChooserDialog newInstance(TTimer timer, ArrayList<String> paths) {
    	LocationChooserDialog f = new LocationChooserDialog();
      
        Bundle b = new Bundle();
        // Stored as a Parcelable. If the arguments are ever parcelled, the timer is rebuilt
        // through TTimer.CREATOR, and its null strings come back empty.
        b.putParcelable("TTimer", timer);
        b.putStringArrayList("paths", paths);
       
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timer = getArguments().getParcelable("TTimer");
        paths = getArguments().getStringArrayList("paths");
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_recordpchooser, container, false);
        
        ListView lv = (ListView)v.findViewById(R.id.dlg_recp_list);
        
        // Rows are the paths in the given order, so a clicked idx indexes paths directly.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),R.layout.item_listitem, R.id.tr_li_label, paths);
        
        lv.setAdapter(adapter);
        comStyles.styleList(getActivity(), lv);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
        		timer.setLocation(paths.get(idx));
        		// sendTimer runs inside the click handler, and its boolean result picks the
        		// message: true shows success, false shows the timer error.
        		if (ConManager.getConInterface().sendTimer(timer))
        			showToast(getString(R.string.txt_success));
        		else
        			showToast(getString(R.string.txt_timer_error));
        		
        		// The dialog closes whether or not sending succeeded, so a failed send is reported
        		// only by the toast.
        		if (getDialog() != null)
                    getDialog().dismiss();
        	}
        	    
         
        });
        
        return v;
    }
    
    public void showToast(String msg)
    {
    	Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
