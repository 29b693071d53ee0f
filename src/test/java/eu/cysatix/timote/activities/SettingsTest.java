/*
 * Robolectric tests for the preferences screen that Main's settings menu item opens. Each listed
 * checkbox must flip its stored boolean when tapped, and turning picons on must open a download
 * dialog that reports success or failure. Every test starts a local Receiver with Stand.start()
 * and activates it as a Titan profile in setUp. tearDown stops it and clears the timote.piconUrl
 * system property, so a URL set by one test does not carry into the next.
 */
package eu.cysatix.timote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Receiver;

/** The settings screen, opened from Main's menu, and the picon download it offers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The current test's receiver: setUp creates it and tearDown stops it, and the failure test
	 * also stops it before opening the screen.
	 */
	Receiver r;

	@Before
	public void setUp() {
		r = Stand.start();
		Stand.activate(r, Stand.TITAN, false);
	}

	@After
	public void tearDown() {
		System.clearProperty("timote.piconUrl");
		r.stop();
	}

	/** The settings screen as Main's menu opens it. */
	static PreferencesActivity open() {
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(m).clickMenuItem(R.id.menu_main_settings);
		// Robolectric records the intent Main starts instead of launching it, so the intent is
		// taken back here and used to build PreferencesActivity with whatever Main put in it.
		Intent i = shadowOf(m).getNextStartedActivity();
		return Robolectric.buildActivity(PreferencesActivity.class, i).setup().get();
	}

	/** Taps the setting in the screen's list. */
	static void tap(PreferencesActivity s, String key) {
		ListView lv = s.getListView();
		ListAdapter a = lv.getAdapter();
		// Rows are matched by identity against findPreference, so only the row holding that exact
		// Preference is clicked; a key not on the screen clicks nothing and the later assertion
		// fails.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == s.findPreference(key))
				lv.performItemClick(null, i, 0);
		Stand.settle();
	}

	@Test
	public void eachSettingTheCodeReadsIsStoredUnderItsKey() {
		PreferencesActivity s = open();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
		String[] keys = { "timote_preferences_splashscreen", "timote_preferences_volumeRocker", "tm_use_hapticFeedback",
				"timote_preferences_directswitch", "timote_preferences_safedelete", "timote_preferences_submitcrashlog" };
		for (String key : keys) {
			boolean was = ((CheckBoxPreference) s.findPreference(key)).isChecked();
			tap(s, key);
			// The stored value is read with the old state as its default, so a key that was never
			// written counts as unchanged and fails the check.
			assertEquals(key, !was, prefs.getBoolean(key, was));
		}
	}

	@Test
	public void piconsOnOffersTheDownloadWhichUnpacksThem() {
		// The download URL points at this test's receiver port.
		System.setProperty("timote.piconUrl", "http://127.0.0.1:" + r.port() + "/picons/combined.zip");
		PreferencesActivity s = open();
		tap(s, "timote_preferences_picons");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(s).getBoolean("timote_preferences_picons", false));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dlg_pcd_download).performClick();
		Stand.settle();
		Stand.settle();
		assertEquals("Downloaded successfully.", ((TextView) d.findViewById(R.id.dlg_pcd_textview)).getText().toString());
		File dir = new File(Environment.getExternalStorageDirectory(), "timote/picons");
		// The first channel's id names the unpacked picon, so a non-empty file under timote/picons
		// in external storage shows the archive was unpacked.
		assertTrue(new File(dir, r.box.channels.get(0).id + ".png").length() > 0);
		d.findViewById(R.id.dlg_pcd_download).performClick(); // now OK: closes
		assertFalse(d.isShowing());
	}

	@Test
	public void failedPiconDownloadIsShown() {
		// The receiver is stopped first, so the URL built from its port reaches nothing and the
		// download fails.
		r.stop();
		System.setProperty("timote.piconUrl", "http://127.0.0.1:" + r.port() + "/picons/combined.zip");
		PreferencesActivity s = open();
		tap(s, "timote_preferences_picons");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dlg_pcd_download).performClick();
		Stand.settle();
		assertEquals("The download failed.", ((TextView) d.findViewById(R.id.dlg_pcd_textview)).getText().toString());
		d.findViewById(R.id.dlg_pcd_close).performClick();
		assertFalse(d.isShowing());
	}
}
