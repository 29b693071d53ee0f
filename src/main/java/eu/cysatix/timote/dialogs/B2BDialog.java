/*
 * Lets the user pick one of the free Titan boxes and has it play a stream served by the active
 * profile's box. The caller passes the stream path as the first list entry, and onCreate reads it
 * back from the fragment arguments. onCreateView lists the free boxes by profile name. A click
 * builds an HTTP address from the active profile's host, stream port and stream, then calls
 * Titan.webPlay for the box at the clicked position and closes the dialog.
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

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.neutrino.Neutrino;
import eu.cysatix.timote.conn.titan.Titan;
import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;

public class B2BDialog extends DialogFragment {
 
	private String stream;
	private String path;
    /**
     * paths must hold at least two entries: index 0 is stored as "Stream" and index 1 as "Paths".
     * A shorter list throws IndexOutOfBoundsException.
     */
    public static B2BDialog newInstance(ArrayList<String> paths) {
        B2BDialog f = new B2BDialog();
    
        Bundle b = new Bundle();
        b.putString("Stream", paths.get(0));
        b.putString("Paths", paths.get(1));
               
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments because Android recreates a fragment through its no-arg
        // constructor, and only the arguments bundle carries over.
        stream = getArguments().getString("Stream");
        path = getArguments().getString("Paths");
        
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_b2bchooser, container, false);
        
        ListView lv = (ListView)v.findViewById(R.id.dlg_recp_list);
        
    
        ArrayList<String> boxes = new ArrayList<String>();
               
        // Rows follow the order of getFreeTitanSTBs(), and the click handler maps the row index
        // back into that list.
        for (TProfile prof : tiMote.getProfileHandlerInstance().getFreeTitanSTBs())
    	{
    		boxes.add(prof.sProfilName);
    	}
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),R.layout.item_listitem, R.id.tr_li_label, boxes);
        
        lv.setAdapter(adapter);
        comStyles.styleList(getActivity(), lv);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
        		
        		String uriString = null;
        		
        		switch (tiMote.getProfileHandlerInstance().getActProfile().gui) {
 				
 				case 0:
 				{		
 					uriString = "http://"+tiMote.getProfileHandlerInstance().getActProfile().sHostname+":"+tiMote.getProfileHandlerInstance().getActProfile().iStreamport+"/"+stream; 
 				}
 				break;
 				
 				case 1:
 				{
 					uriString = "http://"+tiMote.getProfileHandlerInstance().getActProfile().sHostname+":"+tiMote.getProfileHandlerInstance().getActProfile().iStreamport+"/"+stream; 			
 				}
 				break;
 				
 				case 2:
 				{
 					uriString = "http://"+tiMote.getProfileHandlerInstance().getActProfile().sHostname+":"+tiMote.getProfileHandlerInstance().getActProfile().iStreamport+"/"+stream; 			
 				}
 				break;
 				
 				case 3: // as Bouquet's single-box path: Neutrino builds the stream path from the channel id
 					uriString = "http://"+tiMote.getProfileHandlerInstance().getActProfile().sHostname+":"+tiMote.getProfileHandlerInstance().getActProfile().iStreamport+"/"+Neutrino.getInstance().getStreamUrl(stream);
 					break;
        		}
        		
        		// getFreeTitanSTBs() is fetched again here, so idx picks the tapped box only if
        		// that list still has the same order and length as when the rows were built.
        		Titan.getInstance().webPlay(uriString, true, tiMote.getProfileHandlerInstance().getFreeTitanSTBs().get(idx));
        		if (getDialog() != null)
                    getDialog().dismiss();
        	}
        	    
         
        });
        
        
        
        return v;
    }
    
    
}
