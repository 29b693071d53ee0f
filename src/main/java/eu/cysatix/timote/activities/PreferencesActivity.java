/*
 * Shows the preference screen from R.xml.preferences with Up navigation in the action bar. Turning
 * on the picons checkbox requests dialog 0. onCreateDialog builds that dialog only while the
 * picons directory on external storage is missing and returns null otherwise. From the dialog, the
 * user can start a background PiconDownloader or close it.
 */
package eu.cysatix.timote.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.cysatix.timote.R;
import eu.cysatix.timote.asynctasks.PiconDownloader;

import java.io.File;

public final class PreferencesActivity extends SherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	CheckBox cb;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// UP Navigation on ActionBar
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		addPreferencesFromResource(R.xml.preferences);

		getListView().setBackgroundColor(
		getResources().getColor(R.color.background));

		CheckBoxPreference mCheckBoxPreference = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("timote_preferences_picons");

		mCheckBoxPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						// Only switching the option on opens the dialog. Returning true stores the
						// new value either way.
						if ((Boolean) newValue) { // Show Dialog to Download
											// Picons

							showDialog(0);

						}

						return true;
					}
				});
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// No items are added; returning true still lets the menu be displayed.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Whether this directory under the external storage root exists decides if any dialog is
		// built at all.
		File piconsDir = new File(
				android.os.Environment.getExternalStorageDirectory()
						+ "/timote/picons");
		if (!piconsDir.exists()) {
			// Activity keeps a dialog it created for id 0 and reuses it on later showDialog calls.
			// The existence check above therefore runs again only after a null return.
			dialog = new Dialog(PreferencesActivity.this, R.style.MyDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dlg_piconsdl);

			final ViewSwitcher vs = (ViewSwitcher) dialog
					.findViewById(R.id.dlg_pcd_Switcher);

			final Button bt1 = (Button) dialog
					.findViewById(R.id.dlg_pcd_download);

			final Dialog dialogRef = dialog;
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The directory is checked again on every click. Once it exists, for example
					// after a finished download, the same button just closes the dialog.
					if (!piconsDir.exists()) {
						// Download picons in the background
						new PiconDownloader("", vs, bt1, getResources())
								.execute();
					} else {
						dialogRef.dismiss();
					}
				}
			});

			final Button bt2 = (Button) dialog
					.findViewById(R.id.dlg_pcd_close);

			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogRef.dismiss();
				}
			});

		}
		// Null when the picons directory already exists, so showDialog displays nothing.
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button acts like the Back button.
			super.onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

}
