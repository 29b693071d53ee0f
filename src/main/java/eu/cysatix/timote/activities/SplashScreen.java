/*
 * Shows a splash layout and then opens Main; when the splash preference is off, Main opens at
 * once. Otherwise a background thread waits on its own monitor for up to splashDelay ms. A touch
 * notifies it early, and Back first sets closeApp, so the thread then finishes the splash without
 * starting Main.
 */
package eu.cysatix.timote.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import eu.cysatix.timote.R;

public class SplashScreen extends Activity {
	private Thread mSplashThread;
	private int splashDelay = 3000;
	private Boolean closeApp = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 
	    setContentView(R.layout.lay_splashscreen);
	    
	    // With the splash disabled, Main is started and this activity is finished right away, with
	    // no splash thread: a wait of 0 would never end.
	    if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("timote_preferences_splashscreen", true)){
	    	splashDelay=0;
	    	Intent intent = new Intent();
			intent.setClass(SplashScreen.this, Main.class);
			startActivity(intent);
			this.finish();
			return;
	    }
	    
	    final SplashScreen screen = this;
	    
	    mSplashThread =  new Thread() {
	 
	        @Override
	        public void run() {
	            try {
	                // The thread waits on itself, the same object that onBackPressed and
	                // onTouchEvent lock and notify, so either of them can end the wait before 3000
	                // ms.
	                synchronized(this){
	                    wait(splashDelay);
	                }
	            } catch (InterruptedException e) {}
	            	
	            SplashScreen.this.finish();
	            if(!closeApp) {
	            	Intent intent = new Intent();
	    	    	intent.setClass(screen, Main.class);
					startActivity(intent);
	            }
	        }
	    };
	    
	    mSplashThread.start();
	}

	@Override
	public void onBackPressed() {

		// Not calling super keeps this activity open until the thread finishes it.
		synchronized(mSplashThread){
			closeApp = true;
			mSplashThread.notifyAll();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if(evt.getAction() == MotionEvent.ACTION_DOWN){
			synchronized(mSplashThread){
            	mSplashThread.notifyAll();
            }
		}
		return true;
	}
	
	
}
