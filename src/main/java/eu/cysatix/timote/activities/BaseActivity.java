/*
 * Shared base for the app's screens: onCreate turns on the action bar's home button, which then
 * acts as Back, and showToast gives subclasses a short toast. When the
 * "timote_preferences_volumeRocker" preference is on, the hardware volume keys are sent to the
 * remote connection's VolUp/VolDown instead of the default handling. Subclasses must call
 * super.onCreate first, because the ab field is only set there.
 */
package eu.cysatix.timote.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.cysatix.timote.conn.ConManager;

public class BaseActivity extends SherlockFragmentActivity {
	
	/**
	 * Set in onCreate; subclasses such as EpgSearch use it to set their title.
	 */
	ActionBar ab;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ab = getSupportActionBar();
	    ab.setDisplayHomeAsUpEnabled(true);
	    ab.setHomeButtonEnabled(true);
	    
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return true;
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// Home is handled as a plain back press, not as navigation to a parent screen.
	    	super.onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void showToast(String msg) {
		
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Read on every key event, so toggling the preference takes effect without recreating the
		// screen.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(prefs.getBoolean("timote_preferences_volumeRocker", false)) {
			if(event.getAction()==KeyEvent.ACTION_DOWN){
			    switch(event.getKeyCode()){
			        case KeyEvent.KEYCODE_VOLUME_UP:
			            ConManager.getConInterface().VolUp();
			            return true;
			        case KeyEvent.KEYCODE_VOLUME_DOWN:
			            ConManager.getConInterface().VolDown();
			            return true;
			        default:
			            break;
			    }
			}
			// The key-up of a volume key is consumed too, so neither half of the press reaches the
			// default handling.
			if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN)){
				//Do nothing...
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);

	
	}
	
	

}
