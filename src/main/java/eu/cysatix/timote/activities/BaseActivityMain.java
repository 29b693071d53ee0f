package eu.cysatix.timote.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.MainAdapter;

/**
 * Base of the main screen: holds the tab pager and its indicator, and gives the action bar the
 * entries for a new profile (on the PROFILES tab only) and for the settings.
 */
public class BaseActivityMain extends SherlockFragmentActivity {

	MainAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Runs again on every page change, since Main invalidates the menu there.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Position 2 is the PROFILES tab of MainAdapter.
		menu.findItem(R.id.menu_main_newprofile).setVisible(mPager != null && mPager.getCurrentItem() == 2);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_main_newprofile:
			// Without the "actProfile" extra, Profiles creates a new profile.
			intent.setClass(this, Profiles.class);
			startActivity(intent);
			return true;
		case R.id.menu_main_settings:
			intent.setClass(this, PreferencesActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void showToast(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

}
