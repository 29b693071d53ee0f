/*
 * A dialog where the user types a text message and sends it through the connection interface,
 * optionally as a popup. The popup toggle starts from the shared preference "tm_prefs_msgaspopup"
 * and writes each change back to it. The close button and the toggle are shown only when the
 * active profile's gui value is 3. Sending empty text shows a toast and leaves the dialog open.
 */
package eu.cysatix.timote.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.tiMote;

public class MessageDialog extends DialogFragment {

	public static MessageDialog newInstance() {
		return new MessageDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog window is built, which happens after onCreate.
        // That is what removes the title bar and applies MyDialog.
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.MyDialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	final View v = inflater.inflate(R.layout.dlg_message, container, false);
        final EditText et = (EditText) v.findViewById(R.id.dlg_msg_et);
        // msgcl and btn are the same close view: msgcl gets the click listener and btn only has
        // its visibility switched.
        Button msgcl = (Button) v.findViewById(R.id.dlg_msg_close);
        View btn = v.findViewById(R.id.dlg_msg_close);

        
        final ToggleButton popup = (ToggleButton) v.findViewById(R.id.dlg_msg_mode);
        final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true when the preference has never been written.
        popup.setChecked(prefs.getBoolean("tm_prefs_msgaspopup", true));
        popup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean("tm_prefs_msgaspopup", isChecked).commit();
			}
		});
        
        msgcl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getDialog() != null) 
	    		 	getDialog().dismiss();
			}
		});
        
        // When the toggle is hidden, popup.isChecked() still holds the stored preference. So the
        // send call below keeps using the last saved popup choice.
        if (tiMote.getProfileHandlerInstance().getActProfile().gui == 3){
        	btn.setVisibility(View.VISIBLE);
        	popup.setVisibility(View.VISIBLE);
        }
        else {
        	btn.setVisibility(View.GONE);
        	popup.setVisibility(View.GONE);
        }
        
        final Button msgsend =  (Button) v.findViewById(R.id.dlg_msg_send);
        msgsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only zero length is rejected, so text made only of spaces is still sent.
				if (et.getText().toString().length()> 0){
					ConManager.getConInterface().sendMessage(et.getText().toString(), popup != null ? popup.isChecked(): false);
					if (getDialog() != null) 
						getDialog().dismiss();
				}
				else
					showToast(getActivity().getString(R.string.txt_message_empty));
			}
		});

        return v;
    }

    public void showToast(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
