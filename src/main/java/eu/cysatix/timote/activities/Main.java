/*
 * Runs the main screen: a tabbed pager of fragments above a status area that shows the active
 * profile and the connection state. onCreate loads the active profile key from the default shared
 * preferences, builds the handler that receives connection-check results, and starts a first
 * check. Later checks come from the ConCheck callback that fragments use and from connectivity
 * broadcasts received while the activity is resumed. The handler writes each result into the
 * shared tiMote.conState flag and the status text. When the volume-rocker preference is on, the
 * hardware volume keys control the receiver instead of the phone.
 */
package eu.cysatix.timote.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.MainAdapter;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.fragments.TiProfiles;
import eu.cysatix.timote.tiMote;

public class Main extends BaseActivityMain implements TiProfiles.ConCheck {
	private TextView profile;
	private TextView con;
	private Handler conState;
	private SharedPreferences setting;

	/** Wird bei Erzeugung einer Activity aufgerufen */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout setzen
		setContentView(R.layout.lay_main);

		// Einstellungen
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Adapter
		mAdapter = new MainAdapter(getSupportFragmentManager());

		// ViewPager
		mPager = (ViewPager) findViewById(R.id.main_pager);
		mPager.setAdapter(mAdapter);

		// Indicator
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Stores this activity's fragment manager in the static tiMote.fm field, where code
		// outside this activity can read it.
		tiMote.fm = getSupportFragmentManager();

		// Listener für Seitenwechsel aktualisiert das Optionsmenü
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Rebuilds the options menu on every page change so that its items can follow the
				// selected tab.
				invalidateOptionsMenu();
			}
		});

		// Profil
		profile = (TextView) findViewById(R.id.tm_main_status_profile);

		// Verbindung
		con = (TextView) findViewById(R.id.tm_main_status_con);

		// Einstellungen
		setting = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to key 0 when no key has been saved yet. This must run before connCheck,
		// which reads the active profile.
		tiMote.getProfileHandlerInstance().setActProfileKey(
				setting.getInt("actProfileKey", 0));

		// setHandlers must come before connCheck because connCheck passes the conState handler to
		// the connection interface, and that handler would still be null.
		setHandlers();
		connCheck();

	}
	
	@Override
	protected void onPause() {
		// Unregisters here to match the registration in onResume. Connectivity changes are then
		// ignored while the activity is paused, and the calls stay balanced.
		unregisterReceiver(mConnReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(mConnReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		super.onResume();
	}



	// Connection State
	private void setHandlers() {
		// The handler is created on the UI thread in onCreate, so handleMessage runs there and may
		// update the views. A what of 1 means connected. The values 0, 2 and 3 all mean
		// disconnected and differ only in the toast shown. Any other value is ignored.
		conState = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					tiMote.conState = true;
					con.setText(String.format(getString(R.string.txt_status),
							getString(R.string.txt_status_con)));
				} else if (msg.what == 0) {
					tiMote.conState = false;
					con.setText(String.format(getString(R.string.txt_status),
							getString(R.string.txt_status_off)));
					showToast(getString(R.string.txt_checkyourconnection));
				} else if (msg.what == 2) {
					tiMote.conState = false;
					con.setText(String.format(getString(R.string.txt_status),
							getString(R.string.txt_status_off)));
					showToast(getString(R.string.txt_concheck_notitan));
				} else if (msg.what == 3) {
					tiMote.conState = false;
					con.setText(String.format(getString(R.string.txt_status),
							getString(R.string.txt_status_off)));
					showToast(getResources().getString(
							R.string.txt_checkyourconnection)+"2");
				}

			}
		};
	}

	// Volume rocker buttons control the receiver volume when enabled
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The preference is read on every key event, so changing it takes effect without
		// restarting the activity.
		if (setting.getBoolean("timote_preferences_volumeRocker", false)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					ConManager.getConInterface().VolDown();
					return true;
				case KeyEvent.KEYCODE_VOLUME_UP:
					ConManager.getConInterface().VolUp();
					return true;
				default:
					break;
				}
			}
			// The key-up of a redirected volume key is consumed as well, so the system never sees
			// only the release half of the key press.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
						|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void conCheck() {
		connCheck();
	}

	/**
	 * Resets the status to unknown and sets conState to false, so readers of the flag see
	 * "disconnected" until the handler reports a result. It then asks the connection interface to
	 * check the active profile with a value of 5000; the answer arrives as a message to conState.
	 */
	public void connCheck() {
		tiMote.conState = false;
		con.setText(String.format(getString(R.string.txt_status),
				getString(R.string.txt_unknown)));
		profile.setText(getString(R.string.txt_profile) + " "
				+ tiMote.getProfileHandlerInstance().getActProfile().sProfilName);
		TProfile prof = tiMote.getProfileHandlerInstance().getActProfile();
		ConManager.getConInterface().conCheck(conState, 5000, prof);
	}

	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity broadcast starts a new check, whatever its extras contain.
			connCheck();
		}
	};

}
