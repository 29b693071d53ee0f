/*
 * Shows the power actions for the connected device and sends the chosen one through the connection
 * interface. PowerMenu returns the buttons that act, keyed by view ID, for the current cec and
 * status flags. Each of those buttons sends powerAction with its ID and both flags, then closes
 * the dialog. For gui 0 and 3 an AsyncTask asks whether the device is in standby, tints the icon
 * and registers the standby button. For gui 3 a CEC toggle, stored under "tm_prefs_pc_with_cec",
 * replaces the restart button.
 */
package eu.cysatix.timote.dialogs;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.tiMote;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class PowerControlDialog extends DialogFragment {

	/**
	 * Standby state of the device. It stays false until UpdateStatus returns a non-null answer,
	 * and it is read when a button is clicked rather than when the button is registered.
	 */
	private Boolean status = false;
	private Boolean cec = false;
	private Button standbyButton;
	private ToggleButton cecButton;
	private TextView powerIcon;

	public static PowerControlDialog newInstance() {
		return new PowerControlDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);
    }

    /**
     * Setzt View, Elemente und deren Action Listener
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_powercontrol, container, false);
        
        Button pwrcl = (Button) v.findViewById(R.id.dlg_pwr_close);
    	powerIcon = (TextView) v.findViewById(R.id.tv_powercontrol_drawable);
    	standbyButton = (Button) v.findViewById(R.id.dlg_pwr_sb);

    	pwrcl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getDialog() != null) 
	    		 	getDialog().dismiss();
			}
		});
    	
        if (tiMote.getProfileHandlerInstance().getActProfile().gui == 3){
        	cecButton = ((ToggleButton) v.findViewById(R.id.dlg_pwr_fb));
        	
        	final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
        	// cec is assigned here so that PowerMenu, called further down, already sees the stored
        	// CEC choice. For other gui values cec stays false.
        	cecButton.setChecked(cec = prefs.getBoolean("tm_prefs_pc_with_cec", false));
        	cecButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					cec = isChecked;
					prefs.edit().putBoolean("tm_prefs_pc_with_cec", isChecked).commit();
				}
			});
        	
        	// In gui 3 the restart button is hidden and the CEC toggle is shown in its place.
        	v.findViewById(R.id.dlg_pwr_rg).setVisibility(View.GONE);
        	v.findViewById(R.id.dlg_pwr_fb).setVisibility(View.VISIBLE);
        }
        else {
        	((Button) v.findViewById(R.id.dlg_pwr_rg)).setText(getResources().getText(R.string.txt_RestartGui));
        }

        if (tiMote.getProfileHandlerInstance().getActProfile().gui == 0 
        		|| tiMote.getProfileHandlerInstance().getActProfile().gui == 3){
        	UpdateStatus task = new UpdateStatus();
        	task.execute();
        }
        
    	Map<Integer, String> buttons = new HashMap<Integer, String>();
    	
	    // status is still false at this point, because the UpdateStatus result arrives on the UI
	    // thread only after onCreateView has returned.
	    buttons = ConManager.getConInterface().PowerMenu(cec, status);
	    
	    Iterator<Entry<Integer, String>> it = buttons.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Integer, String> pairs = it.next();
	        Button btn = (Button) v.findViewById(pairs.getKey());
	        registerOnClickListener(btn, pairs.getKey());
	    }
        
        return v;
    }

   /**
    * Färbt das Power-Icon abhängig vom Status
    * @param status Status
    */
    private void updateStatus(Boolean status){
    	// Index 1 is the drawable above the text. mutate keeps the tint from spreading to other
    	// users of the same drawable. The icon is red in standby and green otherwise.
    	if (status)
    		powerIcon.getCompoundDrawables()[1].mutate().setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
    	else
    		powerIcon.getCompoundDrawables()[1].mutate().setColorFilter(0xff33e500, PorterDuff.Mode.MULTIPLY);
    }
    
    /**
     * Registriert OnClickListener
     * @param v Button
     * @param id ID des gedrückten Buttons
     */
    protected void registerOnClickListener(View v, final int id){
    	v.setOnClickListener(new View.OnClickListener() {
    		
			public void onClick(View v) {
				// The flags are turned into 1 or 0 at click time. For example, a device in standby
				// with CEC on sends powerAction(id, 1, 1).
				ConManager.getConInterface().powerAction(id, status == true ? 1 : 0 ,  cec == false ? 0 : 1);
				if (getDialog() != null) 
	    		 	getDialog().dismiss();
			}
		});
    }

    public void showToast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

    /**
     * Queries the standby state off the UI thread, then applies it in onPostExecute on the UI
     * thread.
     */
    private class UpdateStatus extends AsyncTask<Void, Void, Boolean>{
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... args) {
    		Boolean inStandby = null;
    		try {
    			// Any exception leaves the result null, which onPostExecute treats as unknown.
    			inStandby = ConManager.getConInterface().inStandby();
    		} catch (Exception e) {}
    		return inStandby;
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean instandby){
    		// Runs on the UI thread, so views may be updated here. A failed query (null) keeps
    		// status false and leaves the icon untinted.
    		if (instandby != null) {
    			status = instandby;
    			updateStatus(status);
    		}
    		// The standby button is registered even when the query failed. Its listener reads
    		// status at click time, so it uses whatever value is known then.
    		registerOnClickListener(standbyButton, R.id.dlg_pwr_sb);
    		super.onPostExecute(instandby);
    	}
    }
}
