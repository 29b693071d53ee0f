/*
 * Lists the bouquets of the connected box by name and reports the chosen one to the host activity.
 * GetBouquetsTask is registered in tiMote under one fixed key and is reused across view rebuilds.
 * It is handed the name adapter together with the pull-to-refresh view, progress bar and
 * ViewSwitcher. The adapter shows the names held in bouquets, while the channel data behind each
 * row is read from mListItems at the matching index. The host activity must implement
 * OnSelectListener.
 */
package eu.cysatix.timote.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.asynctasks.GetBouquetsTask;
import eu.cysatix.timote.data.TChannelList;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

public class Bouquets extends SherlockListFragment {
	private OnSelectListener onSelectListener;
	/**
	 * Backing list of the name adapter; adapter add() calls append here.
	 */
	private List<String> bouquets;
	private GetBouquetsTask gbt;
	private ListView lv;
	private ArrayAdapter<String> mAdapter;
	private ProgressBar progressbar;
	/**
	 * Public so code holding this fragment can set it. Row clicks and saving read it, so index
	 * position-1 must hold the bouquet named in that row.
	 */
	public ArrayList<TChannelList> mListItems;
	private PullToRefreshListView pullLv;
	private ViewSwitcher vs;
	
	public interface OnSelectListener {
		public void onBouquetSelected(String channels, String name);
	}
	

	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		pullLv = new PullToRefreshListView(getActivity());
		View view = inflater.inflate(R.layout.lay_timer, null);
		
		vs = (ViewSwitcher)view.findViewById(R.id.timerSwitcher);
		progressbar = (ProgressBar)view.findViewById(R.id.timer_progress);
		
		bouquets = new ArrayList<String>();
		// Each name is bound to the tr_li_label view inside item_listitem.
		mAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.item_listitem, R.id.tr_li_label, bouquets);
	
		pullLv = (PullToRefreshListView)view.findViewById(R.id.timer_list);

		// A refresh goes through execAT, so a registered task is only re-attached rather than
		// restarted.
		pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				execAT();
			}
		});
		
		lv = pullLv.getRefreshableView();
		lv.setAdapter(mAdapter);
		
		comStyles.styleList(getActivity().getApplicationContext(), lv);
		// Single choice lets the tapped bouquet stay marked as selected.
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	setEmptyView();
		
		// On restore the saved names are shown and the switcher flips to the list without a
		// reload; with none saved (still loading), the task is re-attached or started.
		if (savedInstanceState != null) { // if orientation changed...
	    	 mListItems = savedInstanceState.getParcelableArrayList("testlist");
	    	 
	    	 if (mListItems != null) {
	    		 for(TChannelList m : mListItems)
	    			 mAdapter.add(m.getName());
	    	 }
	    	 mAdapter.notifyDataSetChanged();
	    	 if (mListItems == null || mListItems.size() == 0)
	    		 execAT();
	    	 else
	    		 vs.showNext();
		} else // just execute
			execAT();	

		return view;
	}
	
	public void execAT() {			
		try {
			// The key has no thread count, so every instance of this fragment shares one
			// registered task.
			if (null == (gbt = (GetBouquetsTask)tiMote.getTask("getbouquetstask"))) {
				gbt = new GetBouquetsTask(mAdapter, pullLv, progressbar, vs, this);
				tiMote.addTask("getbouquetstask", gbt);
				gbt.execute();
			} else
				gbt.attach(mAdapter, pullLv, progressbar, vs, this);
		} catch (Exception e) {
			// Any failure, including a wrong task type under the key, is printed and the list left
			// unchanged.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under "testlist"; onCreateView reads the same key on restore.
		outState.putParcelableArrayList("testlist", mListItems);
		super.onSaveInstanceState(outState);
    }
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
			// Position 1 is index 0: list positions run one ahead of mListItems.
			onSelectListener.onBouquetSelected(mListItems.get(position - 1).getChannels(), mListItems.get(position - 1).getName());
	}

	
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement OnSelectListener.
		onSelectListener = (OnSelectListener)activity;
	}
	
	@Override
	public void onDetach() {
		// Releases the task from this fragment; it stays registered so a new instance can
		// re-attach it.
		if (gbt != null)
			gbt.dettach();
		super.onDetach();
	}
	
	/**
	 * setting emptyview for our listview
	 */
	public void setEmptyView() {
		// The hidden empty view is added next to the list; ListView shows it while the adapter is
		// empty.
		LayoutInflater li = getActivity().getLayoutInflater();
		View emptyView = li.inflate(R.layout.lay_emptyview, null);
		emptyView.setVisibility(View.GONE);
		((ViewGroup)lv.getParent()).addView(emptyView);
		lv.setEmptyView(emptyView);
	}
}
