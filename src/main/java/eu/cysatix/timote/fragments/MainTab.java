/*
 * Main menu: each row of R.array.ary_main opens one feature, but only while tiMote.conState
 * reports a connection; otherwise a toast asks the user to check it.
 */
package eu.cysatix.timote.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import eu.cysatix.timote.R;
import eu.cysatix.timote.activities.EpgSearch;
import eu.cysatix.timote.activities.Movies;
import eu.cysatix.timote.activities.TV;
import eu.cysatix.timote.activities.Timer;
import eu.cysatix.timote.dialogs.DialogFactory;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.tiMote;

public class MainTab extends SherlockListFragment{
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The switch in onListItemClick matches positions to features, so it must follow the order
		// of this string array.
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.ary_main)));
		
		// Styling runs after the adapter is set, on the fragment's own list view.
		comStyles.styleList(getActivity().getApplicationContext(), getListView());
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// With no connection no feature opens; every row gets the same toast.
		if (tiMote.conState) {
			switch (position) {
				case 0: // TV
					Intent myInt = new Intent();
					myInt.setClass(getActivity(), TV.class);
					startActivity(myInt);
					break;
				case 1: // Aktuelles Programm
					// Re-reads the picon preference into the global flag so it matches the current
					// setting when the dialog opens.
					tiMote.usePicons = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("timote_preferences_picons", false); // override
					DialogFactory.showActualChannelDialog(getActivity());

					break;
				case 2: // Filme
					// GUI 3 in legacy mode doesn't support movies
					if (tiMote.getProfileHandlerInstance().getActProfile().gui == 3 && tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode) {
						showToast(getString(R.string.txt_not_sup_by_gui));
						break;
					}
					Intent myInt2 = new Intent();
					myInt2.setClass(getActivity(), Movies.class);
					startActivity(myInt2);
					break;	
				case 3: // Timer
					Intent myInt3 = new Intent();
					myInt3.setClass(getActivity(), Timer.class);
					startActivity(myInt3);
					break;
				case 4: // EPG Suche
					Intent myInt4 = new Intent();
					myInt4.setClass(getActivity(), EpgSearch.class);
					startActivity(myInt4);
					break;
			}
		} else 
			showToast(getString(R.string.txt_checkyourconnection));
	}
	
	/**
	 * Short toast on the host activity.
	 */
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
