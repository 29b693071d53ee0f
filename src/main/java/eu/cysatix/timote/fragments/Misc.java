/*
 * Menu of extra tools for the connected box. setListAdapter picks the row list from the active
 * profile's GUI type. Click positions go through one switch in which rows 5 and 6 act only for GUI
 * 0 and otherwise fall through to the about dialog. Every row needs a connection except the last
 * one.
 */
package eu.cysatix.timote.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import eu.cysatix.timote.R;
import eu.cysatix.timote.activities.LCDMode;
import eu.cysatix.timote.activities.RGui;
import eu.cysatix.timote.activities.Remote;
import eu.cysatix.timote.activities.Satfinder;
import eu.cysatix.timote.activities.Screenshot;
import eu.cysatix.timote.dialogs.DialogFactory;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.tiMote;

public class Misc extends SherlockListFragment {
	
	/**
	 * Kept so onListItemClick can tell which row is the last.
	 */
	ArrayAdapter<String> ad;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Calls the no-argument overload below, which builds the adapter for the current GUI
		// before the list is styled.
		setListAdapter();
		comStyles.styleList(getActivity().getApplicationContext(), getListView());
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The last row opens even without a connection. E.g. when that row is position 5 on a
		// non-zero GUI, case 5 fails its GUI test and falls through cases 6 and 7 to the about
		// dialog.
		if (tiMote.conState || position == ad.getCount()-1) {
			switch (position) {
				case 0: // Satfinder
					Intent myInt1 = new Intent();
					myInt1.setClass(getActivity(), Satfinder.class);
					startActivity(myInt1);
					break;
				case 1: // Screenshot
					Intent myInt2 = new Intent();
					myInt2.setClass(getActivity(), Screenshot.class);
					startActivity(myInt2);
					break;	
				case 2: // Remote
					Intent myInt3 = new Intent();
					myInt3.setClass(getActivity(), Remote.class);
					startActivity(myInt3);
					break;
				case 3: // message
					DialogFactory.showMessageDialog(getActivity());
					break;
				case 4: // poweroff
					DialogFactory.showPowerDialog(getActivity());
					break;		
				case 5: // remote gui mode
					if (tiMote.getProfileHandlerInstance().getActProfile().gui == 0) { // only gui 0
						Intent myInt4 = new Intent();
						myInt4.setClass(getActivity(), RGui.class);
						startActivity(myInt4);
						break;
					}
					// other GUIs have a shorter list, the last entry is "about"
				case 6: // remote lcd mode
					// For GUI 0 this row opens LCD mode; for other GUIs it falls through.
					if (tiMote.getProfileHandlerInstance().getActProfile().gui == 0) { // only gui 0
						Intent myInt4 = new Intent();
						myInt4.setClass(getActivity(), LCDMode.class);
						startActivity(myInt4);	
						break;
					}
					// fall through to "about"
				case 7: // about
					DialogFactory.showAboutDialog(getActivity());
					break;
			}
		} else 
			showToast(getString(R.string.txt_checkyourconnection));
	}

	/**
	 * Short toast on the host activity.
	 */
	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Overloads the inherited setListAdapter(ListAdapter); the call at the end goes to the
	 * inherited one. GUI 0 gets the Titan list, every other GUI the shorter one.
	 */
	public void setListAdapter () {
		if (tiMote.getProfileHandlerInstance().getActProfile().gui == 0)
			ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.ary_misc_titan));
		else
			ad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.ary_misc));

		setListAdapter(ad);
	}
}
