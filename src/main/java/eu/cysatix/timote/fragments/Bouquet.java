/*
 * Shows the channels of one bouquet in a pull-to-refresh list and acts on the channel the user
 * taps. Loading runs through a GetBouquetTask kept in the tiMote task registry. When the fragment
 * is rebuilt, that task is found again and re-attached to the new views instead of starting a new
 * one, and it is handed the ChannelAdapter that wraps mListItems. A tap either zaps straight to
 * the channel, when the direct-switch preference is set, or opens a QuickAction menu whose handler
 * reads the tapped position stored in posi. The host activity must implement OnBouquetSelected; it
 * supplies the bouquet when none is set and opens the single EPG.
 */
package eu.cysatix.timote.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.ChannelAdapter;
import eu.cysatix.timote.asynctasks.GetBouquetTask;
import eu.cysatix.timote.asynctasks.GetE2BouquetNextTask;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.conn.neutrino.Neutrino;
import eu.cysatix.timote.conn.titan.Titan;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.dialogs.DialogFactory;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.quickactions.ActionItem;
import eu.cysatix.timote.quickactions.QuickAction;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;

public class Bouquet extends SherlockListFragment{
	
	/**
	 * Host activity, cast in onAttach. execAT asks it for the bouquet when none is set, and the
	 * Single-EPG menu action hands it the service reference and name.
	 */
	private OnBouquetSelected onBouquetSelected;
	/**
	 * Bouquet reference from the "channel" argument or from update(). It is passed to the loading
	 * task and stamped onto a channel before zapping.
	 */
	private String bouquet;
	private GetBouquetTask gbt;
	private GetE2BouquetNextTask gbnt;
	private ListView lv;
	private ChannelAdapter mAdapter;
	/**
	 * This field is public and is replaced by each load. Lookups by position read it, so it must
	 * hold the same channels in the same order as the adapter.
	 */
	public ArrayList<TChannel> mListItems;
	private PullToRefreshListView pullLv;
	private ViewSwitcher vs;
	/**
	 * Last tapped list position. List rows count one ahead of the data, so the channel is at index
	 * posi-1 of mListItems and of the adapter.
	 */
	private int posi;
	/**
	 * Set to true on the first pull-to-refresh and passed to every later task creation or attach;
	 * nothing here sets it back.
	 */
	private boolean update = false;
	private QuickAction quickAction;
	/**
	 * When true, a tap zaps at once instead of opening the quick-action menu.
	 */
	private boolean fastzap = false;
	
	
	/*
	 * Iterface communication from a bouquet to tiMote
	 */
	public interface OnBouquetSelected {
		void update();
		String getBouquet();
		void onSingleEpgSelected(String serviceref, String title);
	}
	
	/*
	 * Factory method
	 */
	public static Bouquet newInstance(String channel) {
		// Stores the bouquet reference under "channel"; onActivityCreated reads it back, so
		// getArguments() is only non-null for fragments built here.
		Bouquet f = new Bouquet();

        Bundle args = new Bundle();
        args.putString("channel", channel);
        f.setArguments(args);   
        
        return f;
    }
	
	public static String makeFragmentName(int viewId, int index) {
	     // Builds a tag in the form FragmentPagerAdapter gives its pages, e.g. viewId 5 and index
	     // 2 give "android:switcher:5:2", so a page fragment can be found by tag.
	     return "android:switcher:" + viewId + ":" + index;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so the first execAT there still sees bouquet
		// as null and falls back to the activity's bouquet; the argument only takes effect for
		// later loads.
		bouquet = getArguments().getString("channel");
	}
	
	/*
	 * Saving our instances
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the loaded channels so a rotation can show them again without reloading;
		// putParcelableArrayList requires TChannel to be Parcelable.
		outState.putParcelableArrayList("channellist", mListItems);
		super.onSaveInstanceState(outState);
    }
	
	/*
	 * Creating our view
	 */
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		pullLv = new PullToRefreshListView(getActivity());
		View view = inflater.inflate(R.layout.lay_timer, null);
		
		vs = (ViewSwitcher)view.findViewById(R.id.timerSwitcher);
	
		pullLv = (PullToRefreshListView)view.findViewById(R.id.timer_list);
		pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks the load as a refresh, then reuses or starts the task the same way as the
				// first load.
				update = true;
				execAT();
			}
		});
			
		// Created before the adapter and handed to it, so adapter additions land in this list and
		// position lookups on either stay in step.
		mListItems = new ArrayList<TChannel>();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	Boolean usePicons = settings.getBoolean("timote_preferences_picons", false); 
		
    	// The picon preference picks the row layout and is also passed to the adapter.
    	if (usePicons)
    		mAdapter = new ChannelAdapter(getActivity(), R.layout.item_channels_picon, mListItems, usePicons);
    	else
    		mAdapter = new ChannelAdapter(getActivity(), R.layout.item_channels_nopicon, mListItems, usePicons);

    	// DirectSwitch?
    	fastzap = settings.getBoolean("timote_preferences_directswitch", false);
    	
    	// The inner ListView takes the styling, adapter, menu and empty view. setEmptyView needs
    	// lv already set because it adds the empty view to lv's parent.
    	lv = pullLv.getRefreshableView();
        comStyles.styleList(getActivity().getApplicationContext(), lv);
    	lv.setAdapter(mAdapter);
    	setQuickActions();
    	setEmptyView();
    	
    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View v,
					int position, long id){
				Bouquet.this.posi = position;
				quickAction.show(v);
				// Consumed, so no item click follows to zap or show the menu again.
				return true;
		}});
		
    	// With restored channels, the ViewSwitcher moves on from its first child to show the list;
    	// with none (e.g. saved while still loading), execAT re-attaches or starts the task.
    	if (savedInstanceState != null) { // if orientation changed...
    		 ArrayList<TChannel> saved = savedInstanceState.getParcelableArrayList("channellist");
    		 
    		 // add values; mListItems stays the adapter's list
    		 if (saved != null) {
    			 for(TChannel m : saved)
    				 mAdapter.add(m);
    		 }
    		
    		 // update adapter/listview
    		 mAdapter.notifyDataSetChanged();
    		 
    		 // what should we display?
             if (mListItems.size() == 0) {
            	 execAT();
             } else {
            	 // show list
            	 if (vs.getDisplayedChild() == 0)
            		 vs.showNext();
             }
		} else // just execute
			execAT();
		return view;
	}

	/*
	 * Callback when a user selected an iem
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
			posi = position;
			// Position 1 maps to index 0, following the one-row offset between list positions and
			// data.
			TChannel t = mListItems.get(posi-1);
			// The zap and the menu actions need to know which bouquet the channel came from.
			t.setBouquet(bouquet);
			
			if (fastzap)
				ConManager.getConInterface().zapto(t);
			else 
				quickAction.show(v);
	}
	
	/*
	 * When fragment is attached to the activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onBouquetSelected = (OnBouquetSelected)activity;
	}
	
	/*
	 * When fragment is detached from the activity
	 */
	@Override
	public void onDetach() {
		// Releases the running task from this fragment before the activity goes. The task stays in
		// the tiMote registry, so a recreated fragment picks it up again in execAT.
		if (gbt != null)
			gbt.dettach();
		super.onDetach();
	}
	
	/*
	 * Updating but doing an asynctask
	 */
	public void update(String url) {
		// If a task is already registered, execAT only re-attaches it with the new bouquet rather
		// than starting a fresh load.
		bouquet = url;
		execAT();
	}
	
	/*
	 * Choosing an asynctask and executing it
	 */
	public void execAT() {
		try {			
			// Tasks are keyed by name plus tiMote.threadCount, e.g. threadCount 2 gives
			// "getbouquettask2"; a found task is reused instead of creating another.
			if (null == (gbt = (GetBouquetTask)tiMote.getTask("getbouquettask" + tiMote.threadCount))) {
				// Null or empty bouquet falls back to the host activity's current bouquet.
				if (bouquet == null || "".equals(bouquet))
					bouquet = onBouquetSelected.getBouquet();
				
				gbt = new GetBouquetTask(bouquet, pullLv, mAdapter, vs, update, this);
				tiMote.addTask("getbouquettask" + tiMote.threadCount, gbt);
				gbt.execute();
			} else {
				// A follow-up task registered under the same thread count is given this adapter
				// and executed.
				if (null != (gbnt = (GetE2BouquetNextTask)tiMote.getTask("getbouquetnexttask" + tiMote.threadCount))) {
					gbnt.attach(mAdapter);
					gbnt.execute();
				}
				// Points the existing task at this fragment's current views, adapter and refresh
				// flag.
				gbt.attach(bouquet, pullLv, mAdapter, vs, update, this);
			}
		} catch (Exception e) {
			// Any failure, including a wrong task type under the key, is printed and otherwise
			// ignored, leaving the list as it was.
			e.printStackTrace();
		}
	}

	/*
	 * setting emptyview for our listview
	 */
	public void setEmptyView() {
		// Adds a hidden empty view beside the list in its parent; ListView then shows it whenever
		// the adapter has no rows.
		LayoutInflater li = getActivity().getLayoutInflater();
		View emptyView = li.inflate(R.layout.lay_emptyview, null);
		emptyView.setVisibility(View.GONE);
		((ViewGroup)lv.getParent()).addView(emptyView);
		lv.setEmptyView(emptyView);
	}	
	
	/*
	 * This QuickActions is shown when one item was clicked
	 */
	public void setQuickActions() {
		// The click handler below switches on the menu position, not on these ids, so the order of
		// the addActionItem calls defines what each position does.
		ActionItem info = new ActionItem(3, getResources().getString(R.string.txt_info), getResources().getDrawable(R.drawable.tm_info_ssmall)); // EPG-Info
    	ActionItem switch1 = new ActionItem(1, getResources().getString(R.string.txt_switchChannel), getResources().getDrawable(R.drawable.tm_undo_ssmall)); // Switch to this channel
    	ActionItem stream = new ActionItem(2, getResources().getString(R.string.txt_stream), getResources().getDrawable(R.drawable.tm_play_ssmall));
    	ActionItem streamb2b = new ActionItem(2, getResources().getString(R.string.txt_streamb2b), getResources().getDrawable(R.drawable.tm_play_ssmall)); // Streaming
    	ActionItem singleepg = new ActionItem(3, getResources().getString(R.string.txt_singleepg), getResources().getDrawable(R.drawable.tm_egp_ssmall)); // Single-EPG
    	
    	quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);

    	quickAction.addActionItem(info);
    	quickAction.addActionItem(switch1);
    	quickAction.addActionItem(stream);
    	// With no free Titan boxes this item is left out, so Single-EPG moves from position 4 to
    	// position 3.
    	if (tiMote.getProfileHandlerInstance().getFreeTitanSTBs().size() > 0)
    		quickAction.addActionItem(streamb2b);
    	quickAction.addActionItem(singleepg);
    	
    	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
    		public void onItemClick(QuickAction source, int pos, int actionId) {
    			switch (pos) {
    				case 0: // Ivent-Info
    					// Info for this movie
    					if (mAdapter.getItem(posi-1).getActEpg().equals("-")) {
    						// no need to show actEpg, no event exists...
    						break;
    					} else {
	    					// Expands the row unless getClose reports it closed; the adapter is
	    					// refreshed either way so the row redraws.
	    					if (!mAdapter.getItem(posi-1).getClose()) {// open up?
		    					mAdapter.getItem(posi-1).setExpanded(true);
		    				}
	    					mAdapter.notifyDataSetChanged();
		    				break;
    					}
    				case 1: // switch to this channel
    					// Same zap as a direct-switch tap, with the bouquet stamped first.
    					TChannel t = mListItems.get(posi-1);
    					t.setBouquet(bouquet);
    					ConManager.getConInterface().zapto(t);
    					break;
    				case 2: // stream to local device or web
    		    		// The connection interface turns the channel's stream reference into an
    		    		// Intent for a local player.
    		    		startActivity(ConManager.getConInterface().getStreamingIntent(mListItems.get(posi-1).getStream()));
    					break;
    				case 3: // stream from STB to another STB
						String streamUrl = null;
    					// Free boxes are counted again at click time: one box plays directly,
    					// several open a chooser dialog.
    					int stbs = tiMote.getProfileHandlerInstance().getFreeTitanSTBs().size();
    					if (stbs == 1) {
	    					switch (tiMote.getProfileHandlerInstance().getActProfile().gui) {
		    					case 0:
		    					case 1:
									streamUrl = "http://"+tiMote.getProfileHandlerInstance().getActProfile().sHostname+":"+tiMote.getProfileHandlerInstance().getActProfile().iStreamport+"/"+mListItems.get(posi-1).getStream();
									break;
								case 2:
									streamUrl = "http://"+tiMote.getProfileHandlerInstance().getActProfile().sHostname+":"+tiMote.getProfileHandlerInstance().getActProfile().iStreamport+"/"+mListItems.get(posi-1).getStream();
									break;
								case 3: // -> Neutrino
									// The Neutrino connector builds the path from the channel's
									// single-EPG reference instead of its stream value.
									streamUrl = "http://"+tiMote.getProfileHandlerInstance().getActProfile().sHostname+":"+tiMote.getProfileHandlerInstance().getActProfile().iStreamport+"/"+Neutrino.getInstance().getStreamUrl(mListItems.get(posi-1).getSingleEpg());
									break;
			    			}
	    					
	    					// the receiving box is a Titan, so Titan's connector plays there
	    					Titan.getInstance().webPlay(streamUrl, true, tiMote.getProfileHandlerInstance().getFreeTitanSTBs().get(0));

		    				break;
    					} else if (stbs > 1) {
    						// With more than one free box, the user picks the target in the B2B
    						// dialog.
    						ArrayList<String> streamList = new ArrayList<String>();
    						streamList.add(mListItems.get(posi-1).getStream());
    						streamList.add(""); // B2BDialog reads index 1 as the path
    						DialogFactory.showB2BDialog(getActivity(), streamList);
    						break;
    					}
    					// without free STBs there is no b2b item, so this position is the Single-EPG item
    					
    				case 4: // "open singleEPG for this Event"
    					// Hands the channel's single-EPG reference and name to the host activity.
    					onBouquetSelected.onSingleEpgSelected(mListItems.get(posi-1).getSingleEpg(), mListItems.get(posi-1).getName());
    					break;
    			}
    		}
    	});
    	
    	quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {
				// nothing to do here
			}
    	});
	}
}
