/*
 * Lists the stored profiles and lets the user pick the active one, or long-press a row to edit it.
 * A click sets the active key in the profile handler and saves it to the default shared
 * preferences. It then asks the host activity, which must implement ConCheck, to check the
 * connection, rebuilds this list and refreshes the Misc fragment's list if that fragment exists.
 */
package eu.cysatix.timote.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import eu.cysatix.timote.R;
import eu.cysatix.timote.activities.Profiles;
import eu.cysatix.timote.adapter.ProfileAdapter;
import eu.cysatix.timote.adapter.TVAdapter;
import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;

public class TiProfiles extends SherlockListFragment {
	ConCheck onProfileClicked;
	ProfileAdapter padapter;
	SharedPreferences setting;

	TProfile actProfile;

	int actProfilekey = 0;

	public TiProfiles() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		onProfileClicked = (ConCheck) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setting = PreferenceManager.getDefaultSharedPreferences(getActivity());
		setlistView();

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), Profiles.class);
				// Opens the profile editor for the long-pressed row; returning true consumes the
				// long press, so no click follows and the active profile stays.
				intent.putExtra("actProfile", tiMote.getProfileHandlerInstance().getProfiles().get(position));
				startActivity(intent);
				return true;
			}
		});

		comStyles.styleList(getActivity(), getListView());
	}

	public void setlistView() {
		// The adapter gets a shallow clone of the handler's profile list and the active key, so it
		// is rebuilt after every change rather than updated in place.
		padapter = new ProfileAdapter(getActivity(), R.layout.item_profilelist, (ArrayList<TProfile>) tiMote.getProfileHandlerInstance().getProfiles()
				.clone(), tiMote.getProfileHandlerInstance().getActProfile().key);
		setListAdapter(padapter);
	}

	public void update() {
		onProfileClicked.conCheck();

		// Update Lists
		setlistView();

		// Misc is looked up by the pager's fragment tag for index 1; if that page has not been
		// created, the lookup returns null and the refresh is skipped.
		Misc misc = (Misc) getSherlockActivity().getSupportFragmentManager().findFragmentByTag(TVAdapter.makeFragmentName(R.id.main_pager, 1));
		if (misc != null) {
			misc.setListAdapter();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// List positions index the handler's profile list directly, because the adapter shows a
		// copy of that list in the same order.
		tiMote.getProfileHandlerInstance().setActProfileKey(tiMote.getProfileHandlerInstance().getProfiles().get(position).key);

		// Save the user setting:
		SharedPreferences.Editor edit = setting.edit();
		// The key is saved under actProfileKey so the choice survives restarts; commit writes
		// synchronously, before the lists are rebuilt.
		edit.putInt("actProfileKey", tiMote.getProfileHandlerInstance().getActProfile().key);
		edit.commit();
		update();

	}

	public interface ConCheck {
		public void conCheck();
	}

}
