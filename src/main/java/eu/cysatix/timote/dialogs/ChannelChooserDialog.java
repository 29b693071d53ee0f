/*
 * Two-step channel picker for the timer dialog. The list first shows bouquets; once one is tapped,
 * the same adapter is refilled with that bouquet's channels. GetDlgBouqetsTask and
 * GetDlgBouquetTask receive the shared adapter and view switcher, and inChannels records which
 * step the list is on. Picking a channel writes its name and stream into the TimerDialog tagged
 * "dialog7" and closes this dialog. bouquetS and channels are public and are read by row position,
 * so their order must match the adapter's rows.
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
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.asynctasks.GetDlgBouqetsTask;
import eu.cysatix.timote.asynctasks.GetDlgBouquetTask;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.data.TChannelList;
import eu.cysatix.timote.helper.comStyles;

import java.util.ArrayList;
import java.util.List;

public class ChannelChooserDialog extends DialogFragment {
 	
	private ViewSwitcher vs;
	public ArrayAdapter<String> adapter;
	public List<TChannelList> bouquetS;
	public ArrayList<TChannel> channels;
	public boolean inChannels;
	
    public static ChannelChooserDialog newInstance() {
    	return new ChannelChooserDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_channelchooser, container, false);
        vs = (ViewSwitcher)v.findViewById(R.id.dlg_chch_switcher);
        ListView lv = (ListView)v.findViewById(R.id.dlg_chch_list);
        
        // Reset on every view creation so a recreated dialog starts again at the bouquet level.
        inChannels = false;
        
        // bouquetS is new and empty here, so the loop adds nothing and the adapter starts with no
        // rows. Its rows come from the tasks it is handed to.
        bouquetS = new ArrayList<TChannelList>();
	    
        ArrayList<String> bouquet = new ArrayList<String>();
	       
        for (TChannelList t : bouquetS) {
	    	  bouquet.add(t.getName());
	    }
        
        adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),R.layout.item_listitem, R.id.tr_li_label, bouquet);
        
        GetDlgBouqetsTask adl = new GetDlgBouqetsTask(getActivity(), vs, adapter);
        adl.execute();
        
        lv.setAdapter(adapter);
        comStyles.styleList(getActivity(), lv);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int idx,
                    long id) {

                // In the bouquet step, idx indexes bouquetS. The flag flips as soon as the task
                // starts, so a tap made before the channels load already takes the channel branch.
                if (!inChannels)
                {
                    GetDlgBouquetTask gdb = new GetDlgBouquetTask(getActivity(), vs, bouquetS.get(idx).getChannels(), adapter);
                    gdb.execute();
                    inChannels = true;
                } else
                {
                    // The flag is reset even when no timer dialog is found. In that case this
                    // dialog stays open on the channel rows, but the next tap is treated as a
                    // bouquet tap.
                    inChannels = false;
                    // "dialog7" is the tag DialogFactory.showTimerDialog uses. channelBt and
                    // newserviceref are fields of that dialog and are written directly.
                    TimerDialog df = (TimerDialog) getActivity().getSupportFragmentManager().findFragmentByTag("dialog7");
                    if (df != null)
                    {
                        df.channelBt.setText(channels.get(idx).getName());
                        df.newserviceref = channels.get(idx).getStream();
                        if (getDialog() != null)
                            getDialog().dismiss();
                    }
                }
            }
        	
        });
        
        return v;
    }
    
    public void showToast(String msg)
    {
    	Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
