/*
 * Searches the program guide by free text and lists the matches. A search starts from the button,
 * the Enter key or an incoming "searchText" extra. GetSingleEpgTask fetches results off the UI
 * thread while a ViewSwitcher shows the progress bar, then fills both mListItems and the adapter.
 * Tapping a row stores its index in listViewPosition and opens a quick-action menu that shows
 * details, sets a timer, looks the title up on IMDb or shares it. Results survive recreation
 * through the saved instance state.
 */
package eu.cysatix.timote.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.SingleEpgAdapter;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TMovieLocation;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.dialogs.DialogFactory;
import eu.cysatix.timote.helper.IntentFactory;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.quickactions.ActionItem;
import eu.cysatix.timote.quickactions.QuickAction;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

public class EpgSearch extends BaseActivity {
	
	private ListView lv;
	private EditText et;
	private ProgressBar progressbar;
	private ViewSwitcher vs;
	
	/**
	 * Last search results, saved on recreation and read by index in the timer, IMDb and share
	 * actions.
	 */
	private ArrayList<TSingleEpg> mListItems;
	private QuickAction quickAction;
	private SingleEpgAdapter epgAdapter;
	/**
	 * Row last tapped; the menu callback gets only the menu position, so this index tells it which
	 * entry to act on.
	 */
	private int listViewPosition = 0;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_epgsearch);
        
        mListItems = new ArrayList<TSingleEpg>();
        
		// The title is the fifth entry of the main-menu string array.
		ab.setTitle(getResources().getStringArray(R.array.ary_main)[4]);
		
		et = (EditText) findViewById(R.id.epgs_SearchBox);

		vs =(ViewSwitcher) findViewById(R.id.epgsSwitcher);
		progressbar = (ProgressBar) findViewById(R.id.epgsearch_progress);
		
		epgAdapter = new SingleEpgAdapter(this,R.layout.item_singleepg,mListItems, true);
       
        lv = (ListView) findViewById(R.id.list_epg_search);
        lv.setAdapter(epgAdapter);
        lv.setFastScrollEnabled(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 	  	      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
 	  	        listViewPosition = position;
 	  	        quickAction.show(view);
 	  	   }
        });
        
    	et.addTextChangedListener(watcher);
		
		// Enter runs the same path as the search button, including the empty-text check.
		et.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
		        {
		        	ButtonPressed(findViewById(R.id.epgs_button));
		            return true;
		        }
		        return false;
		    }
		});


		comStyles.styleList(this, lv);
		comStyles.setX(et, this);
		
		setQuickActions();
		if (savedInstanceState != null) {
		    
			// May be null, because onSaveInstanceState stores the list only when it is non-empty;
			// restored items are added to the adapter one by one.
			mListItems = savedInstanceState.getParcelableArrayList("singleepg");
				
			if(mListItems != null) {
				for ( TSingleEpg m : mListItems ) {
					   epgAdapter.add(m);
				}
			}
   		
        	epgAdapter.notifyDataSetChanged();
		
        // If the screen was recreated while the progress view was showing, flip back to the list.
        if(progressbar.isShown())
		vs.showNext();
		    
		} else {
		
			Intent intent = getIntent();
			
			if(intent != null) {
				
				String searchText = intent.getStringExtra("searchText");
				
				if(searchText != null) {
					
					et.setText(searchText);
					
					// Simulates a tap on the search button, so a search passed in by another
					// screen runs at once.
					findViewById(R.id.epgs_button).performClick();
				}
			}
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A null or empty list is not saved, so a later restore finds no "singleepg" entry.
		if(mListItems != null && mListItems.size() > 0) {
			outState.putParcelableArrayList("singleepg", mListItems);
			
		}
		
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Clearing the search box also clears the shown results; typing new text keeps the old results
	 * until the next search.
	 */
	TextWatcher watcher = new TextWatcher() {
	     
	    public void afterTextChanged(Editable s) {
	        if(s.length() == 0) {
	        	epgAdapter.clear();
	        	epgAdapter.notifyDataSetChanged();
	        }
	    }
	     
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	     
	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
	
	public void ButtonPressed(View v) {
		switch(v.getId()) {
		case R.id.epgs_button:
			
			// Empty text shows a hint instead of querying; otherwise the keyboard is hidden before
			// the task starts.
			if(et.length() == 0) {
				showToast(getString(R.string.txt_enter_smth));
				break;
			} else {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				
				execAT();
			}
			break;
		}
		
	}
	
	public void execAT() {
		// A new task is created on each search because an AsyncTask instance can be executed only
		// once.
		try {
			// create task and  execute it
            new GetSingleEpgTask().execute();
          
            
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private class GetSingleEpgTask extends AsyncTask<Void, Void, List<TSingleEpg>> {
		
		String searchText = "";
		
		@Override
	    protected void onPreExecute() {
	        // A ViewSwitcher holds two children; flipping only while the progress bar is hidden
	        // keeps a second search from flipping away from it.
	        if(!progressbar.isShown())
	        	vs.showPrevious();
	        
	        // The text is read here on the UI thread, since doInBackground must not touch the
	        // EditText.
	        searchText = et.getText().toString();
	    }

	    @Override
	    protected List<TSingleEpg> doInBackground(Void... params) {
	        try {
				// Searches by text alone; null on any failure. mListItems takes the result on the UI
				// thread, together with the adapter.
				return ConManager.getConInterface().getSingleEpg("", "", true, searchText);
				
				 
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	    }

	    @Override
	    protected void onPostExecute(List<TSingleEpg> result) {
	    	if(result != null) {
	    		// A fresh copy, so later index lookups match the list the adapter was just filled
	    		// from.
	    		mListItems = new ArrayList<TSingleEpg>(result);
	    		epgAdapter.clear();
	    		for ( TSingleEpg m : result ) {
				   epgAdapter.add(m);
	    		}
	    		
	        	epgAdapter.notifyDataSetChanged();
	        	if(progressbar.isShown())
	    		vs.showNext();
	        	
	        	 
	        	 // An empty result still switches back to the list and only adds a toast.
	        	 if(result.size() == 0) 
	        		 showToast(getResources().getString(R.string.txt_nothing_found));
	            
	    	} else {
	    		// A null result means the request failed; the screen closes after the toast.
	    		showToast(getResources().getString(R.string.txt_checkyourconnection));
	    		finish();
	        }
	    	
	    	super.onPostExecute(result);
	    }
	}
	
	private Context getContext() {
		return this;
	}
	
	public void setQuickActions() {
		ActionItem infos 	= new ActionItem(1, getString(R.string.txt_info), 			getResources().getDrawable(R.drawable.tm_info_ssmall));
		ActionItem settimer	= new ActionItem(2, getString(R.string.txt_set_timer),		getResources().getDrawable(R.drawable.tm_clock_ssmall));
		ActionItem imdbinfos= new ActionItem(3, getString(R.string.txt_imdb), 			getResources().getDrawable(R.drawable.tm_globe_ssmall));
		ActionItem share= new ActionItem(4, getString(R.string.txt_share), 			getResources().getDrawable(R.drawable.tm_share_ssmall));
		
		quickAction = new QuickAction(this, QuickAction.VERTICAL);
			
		quickAction.addActionItem(infos);
		quickAction.addActionItem(settimer);
		quickAction.addActionItem(imdbinfos);
		quickAction.addActionItem(share);
			
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			 			
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				// The timer is built for every action but is sent only by the set-timer branch;
				// start and stop times are parsed from strings, so a non-numeric value throws
				// NumberFormatException here before any branch runs.
				TTimer timer = new TTimer();
				TSingleEpg tse = epgAdapter.getItem(listViewPosition);
						
				Boolean shouldBreak = false;
				timer.setNewChannelID(tse.getChannelID());
				timer.setChannelID(tse.getChannelID());
				timer.setTimerID(tse.getEventID());
				timer.setNewstarttime(Long.parseLong(tse.getStarttime()));
				timer.setNewendtime(Long.parseLong(tse.getStopttime()));
				timer.setStarttime(Long.parseLong(tse.getStarttime()));
				timer.setEndtime(Long.parseLong(tse.getStopttime()));
				timer.setEventName(tse.getText());
				// Type is 5 when the active profile's gui value is 3, otherwise 0.
				timer.setType(tiMote.getProfileHandlerInstance().getActProfile().gui == 3 ? 5 : 0);
				
				// pos follows the order the items were added: 0 info, 1 set timer, 2 IMDb, 3
				// share.
				switch (pos) {
				case 0:
							
					// Rows whose getClose() is true are not expanded; the adapter refresh runs
					// either way.
					if(!epgAdapter.getItem(listViewPosition).getClose())
					epgAdapter.getItem(listViewPosition).setExpanded(true);
					
					epgAdapter.notifyDataSetChanged();
					break;
				case 1:
					// When the connection shows its own timer dialog, that dialog sends the timer,
					// and shouldBreak skips the direct send below.
					if(ConManager.getConInterface().showTimerDialogFromEPG()) {
						shouldBreak = true;
						
						DialogFactory.showTimerDialog(getContext(), false, false, true, mListItems.get(listViewPosition), null);
					
					} else {
					
						ArrayList<TMovieLocation> l = ConManager.getConInterface().getMovieLocations();
						Boolean chooseLocation = false;
						
						// More than one location opens a chooser, exactly one is used directly,
						// and a null or empty list falls back to a fixed movie path.
						if(l != null && l.size() > 1) {
							chooseLocation = true;
						} else if(l != null && l.size() == 1){
							timer.setLocation(l.get(0).getLocation());
						} else {
							timer.setLocation("/media/hdd/movie");
						}
						
						// several locations: let the user pick one, the dialog sends the timer
						if(chooseLocation) {
							shouldBreak = true;
							
							ArrayList<String> paths = new ArrayList<String>();
							
							if(l != null)
								for(TMovieLocation loc : l) {
									paths.add(loc.getLocation());
								}
							
							DialogFactory.showLocationChooserDialog(getContext(), timer, paths);
						}
					}
					
						// Reached only when no dialog took over; sendTimer's result picks the
						// success or error toast.
						if(!shouldBreak) {
							if(ConManager.getConInterface().sendTimer(timer))
								showToast(getString(R.string.txt_success));
							else
								showToast(getString(R.string.txt_timer_error));
						}
					break;
					
				case 2:
					try {
						
						// Only the text before the first "(" is searched, so "Movie (2001)"
						// becomes "Movie "; if no app handles that intent, the web fallback gets
						// the full text.
						startActivity(ConManager.getConInterface().imdbIntent(mListItems.get(listViewPosition).getText().split("\\(")[0]));
					} catch (ActivityNotFoundException e) {
						startActivity(IntentFactory.getIMDBIWeb(mListItems.get(listViewPosition).getText()));
					}
					break;
				case 3:
					String shareText = "";
					
					// Each non-empty field is appended with " - " after it, and null or empty
					// fields are skipped.
					shareText =  shareText + ((mListItems.get(listViewPosition).getTime() != null && !mListItems.get(listViewPosition).getTime().isEmpty()) ? mListItems.get(listViewPosition).getTime() + " - " : "");
					shareText =  shareText + ((mListItems.get(listViewPosition).getChannelName() != null && !mListItems.get(listViewPosition).getChannelName().isEmpty()) ? mListItems.get(listViewPosition).getChannelName() + " - " : "");
					shareText =  shareText + ((mListItems.get(listViewPosition).getTitle() != null && !mListItems.get(listViewPosition).getTitle().isEmpty()) ? mListItems.get(listViewPosition).getTitle() + " - " : "");
					shareText =  shareText + ((mListItems.get(listViewPosition).getExtTitle() != null && !mListItems.get(listViewPosition).getExtTitle().isEmpty()) ? mListItems.get(listViewPosition).getExtTitle() + " - " : "");
					shareText =  shareText + ((mListItems.get(listViewPosition).getDescription() != null && !mListItems.get(listViewPosition).getDescription().isEmpty()) ? mListItems.get(listViewPosition).getDescription() : "");
					
					// strip trailing separators
					while(shareText.trim().endsWith("-")) {
						// For example, time "20:15" and channel "X" with the other fields empty
						// give "20:15 - X - ", which trims to "20:15 - X -", and one pass drops
						// the dash to leave "20:15 - X".
						shareText = shareText.trim();
						shareText = shareText.substring(0, shareText.length() -1).trim();
					}
					
					startActivity(Intent.createChooser(IntentFactory.getSharingI(getString(R.string.txt_share_tip), shareText), getString(R.string.txt_share)));
					break;
				default:
					break;
				}
			}
			
			});
			        
			quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
	        });
	}
		
	/**
	 * Inflates a hidden full-size view, adds it to the list's parent and registers it as the
	 * list's empty view.
	 */
	public void setEmptyView() {
		View emptyView = getLayoutInflater().inflate(R.layout.lay_emptyview, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(lp);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(emptyView);
		lv.setEmptyView(emptyView);
		
	}
	

}
