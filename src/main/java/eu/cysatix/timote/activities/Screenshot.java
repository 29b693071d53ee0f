/*
 * Shows a screenshot fetched from the connected box next to a remote-control pad.
 * DownLoadScreenshotTask reads the TV and OSD toggles on the UI thread, asks ConManager's
 * connection for the image in the background, then frames it and updates the share intent. With
 * auto-refresh on, each finished task posts runnable, which starts the next task 5000 ms later.
 * The shared shouldStop flag, set through abort on pause, destroy and Back, ends that chain, and
 * onResume clears it again. Pad buttons come from the connection's RC map and share the free flag,
 * so only one press is in flight at a time.
 */
package eu.cysatix.timote.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.helper.IntentFactory;

import java.util.HashMap;
import java.util.Map;

public class Screenshot extends BaseActivity {

	// Action Bar
	private ActionBar actionBar;
	
	private ToggleButton tvToggle;
	private ToggleButton osdToggle;
	private ToggleButton autoRefresh;
	private ImageView screenshot;
	private Bitmap screenshotBitmap;
	private DownLoadScreenshotTask dst;
	/**
	 * True only while onCreate restores the toggles, so the auto-refresh listener starts no
	 * download during setup; onCreate starts one itself right after.
	 */
	private Boolean bootstrap;
	
	private Boolean hapticFeedback;
	private Boolean conState = true;
	/**
	 * Gate for remote presses: false from the moment a press is sent until the handler receives
	 * what == 1 or Buttonpress throws.
	 */
	private Boolean free = true;
	
	/**
	 * Keys are button view ids in this layout; onCreate gives each of them click listeners.
	 */
	private HashMap<Integer, String> rcMap;
	private int map = 0;
	private Vibrator myTurboVibrator;
	private Handler handler;
	
	private ShareActionProvider mShareActionProvider;
	
	/**
	 * Shared by every task instance and by runnable, so one abort call stops the whole refresh
	 * chain.
	 */
	private Boolean shouldStop = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress spinner feature has to be requested before the content view is set, so this
		// call comes before setContentView.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_screenshot);
		// Set view
		bootstrap = true;
		screenshot = (ImageView) findViewById(R.id.lay_screenshot_image);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		tvToggle = (ToggleButton) findViewById(R.id.lay_screenshot_with_tv);
		tvToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking TV checks OSD if it is off, and the OSD listener does the reverse, so
				// at least one source stays selected for getScreenshot.
				if(!isChecked)
					if(!osdToggle.isChecked()) osdToggle.setChecked(true);
				prefs.edit().putBoolean("tm_prefs_screenshot_tv", isChecked).commit();
			}
		});
		
		osdToggle = (ToggleButton) findViewById(R.id.lay_screenshot_with_osd);
		osdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked)
					if(!tvToggle.isChecked()) tvToggle.setChecked(true);
				prefs.edit().putBoolean("tm_prefs_screenshot_osd", isChecked).commit();
			}
		});
		
		autoRefresh = (ToggleButton) findViewById(R.id.lay_screenshot_auto_refresh);
		autoRefresh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// During onCreate's restore, bootstrap keeps this from starting a download; later,
				// switching auto-refresh on starts one at once, and that task's onPostExecute
				// continues the chain.
				if(isChecked && !bootstrap) {
					dst = new DownLoadScreenshotTask();
					dst.execute();
				}
				prefs.edit().putBoolean("tm_prefs_screenshot_autorefresh", isChecked).commit();
			}
		});
		// Each restore fires the matching listener above when the value differs from the toggle's
		// current state, and that listener writes the same value back.
		autoRefresh.setChecked(prefs.getBoolean("tm_prefs_screenshot_autorefresh", false));
		osdToggle.setChecked(prefs.getBoolean("tm_prefs_screenshot_osd", false));
		tvToggle.setChecked(prefs.getBoolean("tm_prefs_screenshot_tv", true));
		
		// Set Action Bar
		super.ab.setTitle(this.getString(R.string.txt_screenshot));
		actionBar = super.ab;
		
		// Shows the bitmap onSaveInstanceState stored, so the old image is visible while the new
		// download runs.
		if(savedInstanceState!=null) {
			screenshotBitmap = savedInstanceState.getParcelable("BitmapImage");
			screenshot.setImageBitmap(screenshotBitmap);
		}
		
		bootstrap = false;
		dst = new DownLoadScreenshotTask();
		dst.execute();
		
		
		
		hapticFeedback = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tm_use_hapticFeedback", false);
		rcMap = ConManager.getConInterface().getRCMap();
		
		// Each id in the connection's map is looked up as a Button and wired to onButtonClickedVRc
		// with that same id.
		for(Map.Entry<Integer, String> entry :rcMap.entrySet()){
			Button btn = (Button)findViewById(entry.getKey());
			registerOnClickListener(btn, entry.getKey());
		}
		
		// With a combined TV/radio button the separate RC_RADIO button is hidden, and INVISIBLE
		// keeps its space in the layout; otherwise both buttons get plain labels.
		if(ConManager.getConInterface().isProvidingTVRinOneButton()){
			Button b = (Button)findViewById(R.id.RC_RADIO);
			b.setVisibility(View.INVISIBLE);
		}else{
			Button b = (Button)findViewById(R.id.RC_RADIO);
			b.setText("Radio");
			b = (Button)findViewById(R.id.RC_TV);
			b.setText("TV");
		}
		
		// Created on the UI thread, so messages the connection sends to it are handled there, the
		// same thread that reads free.
		handler = new Handler() {
	    	   public void handleMessage(Message m) {
	    		// the connection signals that the button press was handled
	    		if (m.what == 1) {
	    			free = true;
	    		
	    		
	    		}
	    	}
	    };
		myTurboVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}



	@Override
	protected void onPause() {
		// Sets shouldStop, so while paused neither a pending runnable nor the running task's
		// onPostExecute starts another download.
		dst.abort(true);
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Back from a pause, auto-refresh starts again with a new download. The first resume, right
		// after create, finds shouldStop false: create starts its own download.
		if(shouldStop) {
			shouldStop = false;
			if(autoRefresh.isChecked()) {
				dst = new DownLoadScreenshotTask();
				dst.execute();
			}
		}
	}


	@Override
	protected void onDestroy() {
		dst.abort(true);
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		dst.abort(true);
		super.onBackPressed();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the key onCreate reads back.
		outState.putParcelable("BitmapImage", screenshotBitmap);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.screenshotmenu, menu);
		// Fetch and store ShareActionProvider
		
		mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.screenshot_item_share).getActionProvider();
		// The remote toggle lives in the menu item's action view, so its state is restored from
		// and saved to preferences here rather than in onCreate; the default true shows the pad.
		ToggleButton remote = (ToggleButton)menu.findItem(R.id.menu_screenshot_remote).getActionView().findViewById(R.id.lay_screenshot_remotetoggle);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		remote.setChecked(prefs.getBoolean("tm_prefs_showremoteinscreenshot", true));
		showRemote(remote.isChecked());
		remote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				prefs.edit().putBoolean("tm_prefs_showremoteinscreenshot", ((ToggleButton) v).isChecked()).commit();
				showRemote(((ToggleButton) v).isChecked());
				
			}
		});
		
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * GONE also frees the pad's space in the layout, unlike INVISIBLE.
	 */
	private void showRemote(Boolean showRemote) {
		if(showRemote)
			findViewById(R.id.lay_screenshot_remote).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.lay_screenshot_remote).setVisibility(View.GONE);
		
	}

	private void updateShareIntent(Bitmap b)
	{
	  
	    Intent intent = IntentFactory.fireImageSharingIntent(getApplicationContext(), b);
	    
	    // A null intent leaves the previously set share intent in place.
	    if(intent != null)
	    	mShareActionProvider.setShareIntent(intent);
	 
	}
	
	/**
	 * One download per instance; osd and tv hold the toggle values taken in onPreExecute, so
	 * doInBackground reads no views off the UI thread.
	 */
	private class DownLoadScreenshotTask extends AsyncTask<Void, Void, Bitmap> {
		Boolean osd;
		Boolean tv;
		

		protected void onPreExecute() {
			super.onPreExecute();
			osd = osdToggle.isChecked();
			tv = tvToggle.isChecked();
			
			setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
			
		}
		/**
		 * Writes the activity-wide shouldStop rather than a per-task flag, so it also stops a
		 * chain that another instance would continue.
		 */
		public void abort(Boolean b) {
			shouldStop = b;
		}

		protected Bitmap doInBackground(Void... params) {

			return ConManager.getConInterface().getScreenshot(
					tv, osd);

		}

		protected void onPostExecute(Bitmap result) {
			// The spinner is hidden on every result; a null result keeps the previous image and
			// share intent.
			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			
			if (result != null) {
				screenshot.setImageBitmap(addBorder(result, 2));
				updateShareIntent(result);
			}
			// Runs on the UI thread, so the posted runnable also runs there after 5000 ms. Only the
			// latest task goes on, so a download begun before a pause ends no second chain.
			if(autoRefresh.isChecked() && !shouldStop && dst == this) {
				Handler handler = new Handler();
				handler.postDelayed(runnable, 5000);

			}
		}
	}
	
	private Runnable runnable = new Runnable() {
	   @Override
	   public void run() {
		   // Checked again when the runnable fires, since auto-refresh may have been switched off
		   // or the activity paused during the 5000 ms wait.
		   if(autoRefresh != null && autoRefresh.isChecked() && !shouldStop) {
		   
			   dst = new DownLoadScreenshotTask();
			   dst.execute();
		}
	   }
	};
	
	/**
	 * Returns a new bitmap larger by twice borderSize each way, filled with the border colour,
	 * with bmp drawn at offset borderSize; for example 720x576 with 2 gives 724x580 and a 2 px
	 * frame on every side.
	 */
	private Bitmap addBorder(Bitmap bmp, int borderSize) {
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.parseColor("#2c3e50"));
		canvas.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}
	
	protected void registerOnClickListener(View v, final int id) {
		v.setLongClickable(true);
		// Returning true consumes the long click, so the plain click listener does not also fire
		// for the same press.
		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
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

	/**
	 * Presses are dropped while free is false, that is, until the handler gets what == 1 or the
	 * connection call throws. Haptic feedback lasts 25 ms for a click and 100 ms for a long click.
	 */
	private void onButtonClickedVRc(int id, boolean longClick) {
		if (free) {
			if (conState) {
				free = false;

				if (hapticFeedback) {
					int msec = 25;
					if(longClick)
						msec = 100;
					myTurboVibrator.vibrate(msec);
				}
				
				try{
					ConManager.getConInterface().Buttonpress(id, handler, map);
				}catch(Exception e){
					e.printStackTrace();
					// Reopens the gate here, so a failed send does not block every later press.
					free = true;
					showToast(getResources().getString(R.string.txt_checkyourconnection));
				}
			} else {
				showToast(getResources().getString(R.string.txt_checkyourconnection));
			}
		}
	}
}
