/*
 * Supplies the timer pager: page 0 is a new TimerF and page 1 a new TimerF_Arch, titled TIMER and
 * ARCHIV after upper-casing.
 */
package eu.cysatix.timote.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eu.cysatix.timote.fragments.TimerF;
import eu.cysatix.timote.fragments.TimerF_Arch;
import eu.cysatix.timote.tiMote;

/**
 * 
 * Timer/TimerArchiv
 *
 */
public class TimerSAdapter extends FragmentPagerAdapter {
	public TimerSAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
		switch(position){
		case 0:
			return new TimerF();
		case 1: 
			return new TimerF_Arch();
		}
		return null;
	}
	@Override
	public int getCount() {
		// Two pages only when the active profile's gui is 0 or 1; any other gui offers just the
		// timer page, so the archive is not shown.
		return tiMote.getProfileHandlerInstance().getActProfile().gui == 0 || tiMote.getProfileHandlerInstance().getActProfile().gui== 1?2:1;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		String temp = "";
		switch(position){
		case 0:
			temp = "Timer";
			break;
		case 1: 
			temp = "Archiv";
			break;
		default:
			break;
		}
		return temp.toUpperCase();
	}
}
