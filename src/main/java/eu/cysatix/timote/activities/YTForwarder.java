/*
 * Shows the forwarder layout under the title "Forwarder" and, when tiMote.debug is set, logs the
 * URI carried by the launching intent.
 */
package eu.cysatix.timote.activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import eu.cysatix.timote.R;
import eu.cysatix.timote.tiMote;

public class YTForwarder extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lay_forwarder);
		ab.setTitle("Forwarder");
		
		Uri data = getIntent().getData();
		if(tiMote.debug) Log.i("TimerData", data.toString());
	}

	
	
}
