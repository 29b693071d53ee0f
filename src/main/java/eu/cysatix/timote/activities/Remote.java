/*
 * Shows a virtual remote whose buttons send key presses through the connection interface from
 * ConManager. onCreate attaches click and long-click listeners to each view whose id is a key of
 * the interface's RC map and adjusts the TV and radio buttons. When the interface offers
 * alternative maps, it also adds a key-map spinner to the action bar. Each press passes the
 * handler and the selected map index to Buttonpress, and the free flag blocks further presses
 * until that handler receives a message with what 1.
 */
package eu.cysatix.timote.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;

import java.util.HashMap;
import java.util.Map.Entry;

public class Remote extends BaseActivity {
	/**
	 * The keys are used as the view ids of the buttons to wire up.
	 */
	private HashMap<Integer, String> rcMap;
	private Vibrator myTurboVibrator;
	private Handler handler;
	private Boolean conState = true;
	/**
	 * Cleared before each Buttonpress call and set again only by message 1 on the handler or by a
	 * call that throws. Presses that arrive while it is false are dropped without feedback.
	 */
	private Boolean free = true;
	private IcsSpinner spinner;
	private ArrayAdapter<CharSequence> keymapAdapter;
	/**
	 * Position chosen in the key-map spinner, passed with every press; it stays 0 when no spinner
	 * is shown.
	 */
	private int map = 0;
	private Boolean hapticFeedback;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.lay_virtual_remote);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		hapticFeedback = settings.getBoolean("tm_use_hapticFeedback", false);
		super.ab.setTitle(getResources().getStringArray(R.array.ary_misc)[2]);
		
		
		rcMap = ConManager.getConInterface().getRCMap();

		for (Entry<Integer, String> entry : rcMap.entrySet()) {
			Button btn = (Button) findViewById(entry.getKey());
			registerOnClickListener(btn, entry.getKey());
		}
		// With TV and radio combined in one button, the radio button is hidden but keeps its
		// layout space; otherwise both buttons get fixed labels.
		if(ConManager.getConInterface().isProvidingTVRinOneButton()) {
			Button btn = (Button) findViewById (R.id.RC_RADIO);
			btn.setVisibility(View.INVISIBLE);;
		} else {
			Button btr = (Button) findViewById (R.id.RC_RADIO);
			btr.setText("Radio");
			Button btt = (Button) findViewById (R.id.RC_TV);
			btt.setText("TV");
		}
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					free = true;
				}
			}
		};
		
		myTurboVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    if(ConManager.getConInterface().isProvidingAlternativeRCMap()) this.setListNavigationSpinner();	
	}

	protected void registerOnClickListener(View v, final int id) {
		// Both listeners forward the same id. Returning true from the long click consumes the
		// event, so the ordinary click does not fire as well.
		v.setLongClickable(true);
	
		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View finalv) {
				onButtonClickedVRc(id, true);
				return true;
			}
		});
		
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickedVRc(id, false);
			}
		});

	}

	private void onButtonClickedVRc(int id, boolean longClick) {
		if(free){
			if(conState) {
				free = false;
				if(this.hapticFeedback) {
					// Vibrates 25 ms for a click and 100 ms for a long click, and only if
					// tm_use_hapticFeedback was on when the screen was created.
					int msec = 25;
					if(longClick) msec = 100;
					myTurboVibrator.vibrate(msec);
				}
				try {
					ConManager.getConInterface().Buttonpress(id, handler, map);;
				} catch (Exception e){
					e.printStackTrace();
					free = true;
					showToast(getResources().getString(R.string.txt_checkyourconnection));
				}
			} else showToast(getResources().getString(R.string.txt_checkyourconnection));
		}
	}
	
	
	/**
	 * Builds the spinner from ary_keymaps, wraps it in the action bar tab layout and shows it
	 * right-aligned as the bar's custom view. Selecting an item only updates map.
	 */
	private void setListNavigationSpinner() {
	    // Key map spinner in the action bar
	    keymapAdapter = ArrayAdapter.createFromResource(ab.getThemedContext(),
	            R.array.ary_keymaps, R.layout.sherlock_spinner_item);

	    keymapAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	    spinner = new IcsSpinner(this, null, R.attr.actionDropDownStyle);
	    spinner.setAdapter(keymapAdapter);
	    spinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
	        @Override
			public void onItemSelected(IcsAdapterView<?> parent, View view,
	                int position, long id) {
	        	map = position;
	        	
	        }

	        @Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
	            // Do nothing.
	        }
	    });
	   	IcsLinearLayout listNavLayout = (IcsLinearLayout) getLayoutInflater().inflate(
	            R.layout.abs__action_bar_tab_bar_view, null);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.FILL_PARENT);
	    params.gravity = Gravity.CENTER;
	    listNavLayout.addView(spinner, params);
	    listNavLayout.setGravity(Gravity.RIGHT);
	    ab.setCustomView(listNavLayout, new ActionBar.LayoutParams(Gravity.RIGHT));
	    ab.setDisplayShowCustomEnabled(true);
	}
}
