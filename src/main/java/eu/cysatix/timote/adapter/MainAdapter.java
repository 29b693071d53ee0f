/*
 * Supplies the three top-level pager tabs: a new MainTab, Misc or TiProfiles fragment for
 * positions 0, 1 and 2, titled MAIN, MISC and PROFILES.
 */
package eu.cysatix.timote.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eu.cysatix.timote.fragments.MainTab;
import eu.cysatix.timote.fragments.Misc;
import eu.cysatix.timote.fragments.TiProfiles;

public class MainAdapter extends FragmentPagerAdapter {
	public MainAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
		switch(position){
		case 0:
			return new MainTab();
		case 1:
			return new Misc();
		case 2:
			return new TiProfiles();
		}
		// Positions outside 0 to 2 yield null; getCount keeps the pager within that range.
		return null;
	}
	@Override
	public int getCount() {
		return 3;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		String temp = "";
		switch(position){
		case 0:
			temp = "MAIN";
			break;
		case 1:
			temp="MISC";
			break;
		case 2:
			temp="PROFILES";
			break;
		default:
			break;
		}
		return temp;
	}
}
