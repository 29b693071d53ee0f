/*
 * Shows the receiver's timers, or the archived ones in archive mode, in a pull-to-refresh list.
 * Loading goes through a GetTimerTask registered in tiMote under one key per mode. The task
 * receives the adapter, mListItems, the switcher and this fragment, and a task that is already
 * registered is reattached instead of restarted. Outside archive mode, and unless the active
 * profile's gui is 1, a click opens a popup to edit or delete the timer at posi - 1 in mListItems.
 */
package eu.cysatix.timote.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.TimerAdapter;
import eu.cysatix.timote.asynctasks.GetTimerTask;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.dialogs.DialogFactory;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.quickactions.ActionItem;
import eu.cysatix.timote.quickactions.QuickAction;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

public class TimerF extends SherlockListFragment {

	private TimerAdapter mAdapter;
	/**
	 * Saved and restored with the instance and read by the edit and delete actions; in this class
	 * it is assigned only from saved state.
	 */
	public ArrayList<TTimer> mListItems;
	/**
	 * Backs the adapter from its creation; restored timers are added to it through the adapter.
	 */
	private List<TTimer> timer;
	ListView lv;
	private PullToRefreshListView pullLv;
	private QuickAction quickAction;
	private ViewSwitcher vs;
	/**
	 * Fixed for each instance: TimerF_Arch sets it in its constructor, which selects the archive
	 * task key and turns off the quick actions.
	 */
	protected Boolean archive = false;
	int posi = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		comStyles.styleList(getActivity().getApplicationContext(), getListView());

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// mListItems is saved as it stands, which may be null when nothing was restored.
		outState.putParcelableArrayList("ttimer", mListItems);

		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pullLv = new PullToRefreshListView(getActivity());

		View view = inflater.inflate(R.layout.lay_timer, null);

		timer = new ArrayList<TTimer>();

		vs = (ViewSwitcher) view.findViewById(R.id.timerSwitcher);

		pullLv = (PullToRefreshListView) view.findViewById(R.id.timer_list);
		pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {

				execAT();
			}
		});

		mAdapter = new TimerAdapter(getActivity().getApplicationContext(), R.layout.item_timerlist, timer);

		lv = pullLv.getRefreshableView();
		setEmptyView();
		setQuickActions();

		lv.setAdapter(mAdapter);
		// Restored timers are shown at once and the switcher is advanced. A saved state without a
		// list neither fills the adapter nor starts a load.
		if (savedInstanceState != null) {
			mListItems = savedInstanceState.getParcelableArrayList("ttimer");
			if (mListItems != null) {
				for (TTimer m : mListItems) {
					mAdapter.add(m);
				}
				mAdapter.notifyDataSetChanged();
				vs.showNext();
			}
		} else {
			execAT();
		}

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		posi = position;
		// Same condition as in setQuickActions, which is run here when the fragment was created
		// under a profile whose condition failed.
		if (!archive && tiMote.getProfileHandlerInstance().getActProfile().gui != 1) {
			if (quickAction == null)
				setQuickActions();
			quickAction.show(v);
		}
	}

	public void setEmptyView() {
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.lay_emptyview, null);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(emptyView);
		lv.setEmptyView(emptyView);
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void execAT() {
		if (archive) {
			// Archive and live lists use separate keys, so each mode reattaches only to a task of
			// its own mode.
			GetTimerTask gmt = (GetTimerTask) tiMote.getTask("getarvtimertask");
			if (gmt == null) {
				gmt = new GetTimerTask(mAdapter, mListItems, archive, pullLv, vs, this);
				tiMote.addTask("getarvtimertask", gmt);
				gmt.execute();
			} else {
				gmt.attach(mAdapter, mListItems, archive, pullLv, vs, this);
			}
		} else {
			GetTimerTask gmt = (GetTimerTask) tiMote.getTask("gettimertask");
			if (gmt == null) {
				gmt = new GetTimerTask(mAdapter, mListItems, archive, pullLv, vs, this);
				tiMote.addTask("gettimertask", gmt);
				gmt.execute();
			} else {
				gmt.attach(mAdapter, mListItems, archive, pullLv, vs, this);
			}
		}
	}

	public void setQuickActions() {
		final ActionItem edit = new ActionItem(0, getString(R.string.txt_edit_timer), getResources().getDrawable(R.drawable.tm_info_ssmall));
		final ActionItem delete = new ActionItem(1, getString(R.string.txt_del_timer), getResources().getDrawable(R.drawable.tm_delete_ssmall));

		// When this condition fails, quickAction stays null; onListItemClick checks the same
		// condition before using it.
		if (!archive && tiMote.getProfileHandlerInstance().getActProfile().gui != 1) {
			quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);
			quickAction.addActionItem(edit);
			quickAction.addActionItem(delete);

			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {

					switch (pos) {
					case 0:
						// Edit opens the timer dialog for the timer at posi - 1 in mListItems.
						DialogFactory.showTimerDialog(getActivity(), true, true, false, null, mListItems.get(posi - 1));
						break;
					case 1:
						Boolean deleted = false;
						// Any exception from the delete counts as a failure. On success the list
						// reloads through execAT, which reattaches if the task is still
						// registered.
						try {
							deleted = ConManager.getConInterface().deleteTimer(mListItems.get(posi - 1));
						} catch (Exception e) {
						}

						if (deleted) {
							execAT();
						} else {
							showToast(getString(R.string.txt_timer_error));
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

}
