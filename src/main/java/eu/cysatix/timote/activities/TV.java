/*
 * Shows a paged drill-down of up to three pages, the bouquet list, one bouquet's contents and a
 * single EPG page, held in a TVAdapter and shown through a ViewPager with a title indicator.
 * Selecting a bouquet or a channel's EPG adds the next page through the fragment callbacks and
 * jumps to it. onSaveInstanceState stores each page fragment and its title according to the page
 * count, and onCreate rebuilds the adapter from them. When the connection can switch between radio
 * and TV and the profile is not in legacy mode, GetModeTask and SetModeTask read and change the
 * mode, which is kept in tiMote.neutrinoInRadioMode and the menu toggle.
 */
package eu.cysatix.timote.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.TVAdapter;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.fragments.Bouquet;
import eu.cysatix.timote.fragments.Bouquets;
import eu.cysatix.timote.fragments.SingleEpgFrag;
import eu.cysatix.timote.tiMote;

public class TV extends BaseActivity implements Bouquets.OnSelectListener, Bouquet.OnBouquetSelected, SingleEpgFrag.ISingleepg {
	TVAdapter mAdapter;
	PageIndicator mIndicator;
	ViewPager mPager;
	String bouquet = "";
	String singleepg = "";
	
	ToggleButton modeSwitcher;
	
	/**
	 * Builds a fragment tag from a view id and an index; for example 5 and 2 give
	 * "android:switcher:5:2".
	 */
	public static String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lay_tva);
	    
	    mAdapter = new TVAdapter(getSupportFragmentManager());
	    mPager = (ViewPager)findViewById(R.id.tv_pager);
	    
	    ab.setTitle("TV");
	    
	    if(savedInstanceState != null) {
	    	bouquet = savedInstanceState.getString("bouquet");
	    	singleepg = savedInstanceState.getString("singleepg");
	    	int i = savedInstanceState.getInt("actposition");
	    	int count = savedInstanceState.getInt("pagercount");
    		
	    	
	    	
	    	// Fragments are handed to the adapter from the deepest page back to Bouquets, each
	    	// with 0 as the last argument, and a missing one is skipped; a count outside 1 to 3
	    	// adds nothing.
	    	switch(count) {
		    	case 1:
		    		SherlockListFragment fragment = (Bouquets) getSupportFragmentManager().getFragment(savedInstanceState, 
	    					"MyyyBouquets");
	    			if(fragment != null) mAdapter.addFragment(fragment, "Bouqets", 0);
	    			
		    		break;
		    		
		    	case 2:
		    		fragment = (Bouquet) getSupportFragmentManager().getFragment(savedInstanceState, 
    					"MyyyBouquet");
	    			if(fragment != null) mAdapter.addFragment(fragment, savedInstanceState.getString("bouquettitle"), 0);
	    			fragment = (Bouquets) getSupportFragmentManager().getFragment(savedInstanceState, 
	    					"MyyyBouquets");
	    			if(fragment != null) mAdapter.addFragment(fragment, "Bouqets", 0);
	    			
		    		break;
		    	case 3:
		    		fragment = (SingleEpgFrag) getSupportFragmentManager().getFragment(savedInstanceState, 
    					"MyyySingleepg");
	    			if(fragment != null) mAdapter.addFragment(fragment, savedInstanceState.getString("singleepgtitle"), 0);
					fragment = (Bouquet) getSupportFragmentManager().getFragment(savedInstanceState, 
    					"MyyyBouquet");
	    			if(fragment != null) mAdapter.addFragment(fragment, savedInstanceState.getString("bouquettitle"), 0);
	    			fragment = (Bouquets) getSupportFragmentManager().getFragment(savedInstanceState, 
	    					"MyyyBouquets");
	    			if(fragment != null) mAdapter.addFragment(fragment, "Bouqets", 0);
		    		break;
	    		default:
		    		break;
	    	}
	    	mPager.setCurrentItem(i);
	    } else {
	    	// A fresh start begins with only the bouquet list.
	    	mAdapter.addFragment(new Bouquets(), "Bouqets", 0);
	    }
	    mPager.setAdapter(mAdapter);
	    // A limit of 3 covers every page this pager can hold, so no page is destroyed while
	    // swiping.
	    mPager.setOffscreenPageLimit(3);
	   
	    TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
	    indicator.setViewPager(mPager);
        
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        indicator.setFooterColor(this.getResources().getColor(R.color.holoo_blue_light));
        mIndicator = indicator;
	    
	    
	    // Same condition as the menu toggle in onPrepareOptionsMenu; the mode is fetched once here
	    // so the toggle can start in the right state.
	    if(ConManager.getConInterface().isAbleToSwitchFromRadioToTV() && !tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode){
	    	new GetModeTask().execute();
	    }
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("bouquet", bouquet);
		outState.putString("singleepg", singleepg);
		outState.putInt("actposition", mPager.getCurrentItem());
		outState.putInt("pagercount", mAdapter.getCount());
		// Keys match what onCreate reads: index 0 is Bouquets, 1 is Bouquet, 2 is SingleEpgFrag;
		// titles are saved only for the two later pages, since the list's title is fixed.
		if(mAdapter.getCount() == 3) {
			getSupportFragmentManager().putFragment(outState, 
					"MyyySingleepg", mAdapter.getMyItem(2));
			getSupportFragmentManager().putFragment(outState, 
					"MyyyBouquet", mAdapter.getMyItem(1));
			getSupportFragmentManager().putFragment(outState, 
					"MyyyBouquets", mAdapter.getMyItem(0));
			outState.putString("singleepgtitle", mAdapter.getMyTitle(2));
			outState.putString("bouquettitle", mAdapter.getMyTitle(1));
		} else if(mAdapter.getCount() == 2) {
			getSupportFragmentManager().putFragment(outState, 
					"MyyyBouquet", mAdapter.getMyItem(1));
			getSupportFragmentManager().putFragment(outState, 
					"MyyyBouquets", mAdapter.getMyItem(0));
			outState.putString("bouquettitle", mAdapter.getMyTitle(1));
		} else if(mAdapter.getCount() == 1) {
			getSupportFragmentManager().putFragment(outState, 
					"MyyyBouquets", mAdapter.getMyItem(0));
		}
		
		
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBouquetSelected(String url, String title) {
		// With more than one page a later page already exists, so removeFragments(0) runs before
		// the new Bouquet page is added and the pager moves to index 1.
		if(mAdapter.getCount()>1)
			mAdapter.removeFragments(0);
		bouquet = url;
		mAdapter.addFragment(Bouquet.newInstance(url), title, 10);
		mPager.setCurrentItem(1);
		tiMote.threadCount++;
	}
	
	@Override
	public void update() {
	}
	
	@Override
	public String getBouquet() {
		return bouquet;
	}

	@Override
	public String getSingleepg() {
		return singleepg;
	}
	
	@Override
	public void onSingleEpgSelected(String url, String title) {
		// Empty, one-character and "NONE" urls are ignored, leaving the pager unchanged.
		if(url.length()>1 && !"NONE".equals(url)) {
			// With more than two pages an EPG page already exists, so removeFragments(1) runs
			// before the new one is added and shown at index 2.
			if(mAdapter.getCount()>2)
				mAdapter.removeFragments(1);
			singleepg = url;
			mAdapter.addFragment(SingleEpgFrag.newInstance(url, title), title, 10);
			mPager.setCurrentItem(2);
			tiMote.threadCount++;
		}
	}

	@Override
	public String sendTimerCustRecPatch(int flag) {
		return null;
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.tvradiomenu, menu);
	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean canSwitchMode = ConManager.getConInterface().isAbleToSwitchFromRadioToTV();
		
		
		// Re-evaluated on each menu preparation, so the toggle is hidden whenever either condition
		// fails.
		if(canSwitchMode & !tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode){
			menu.findItem(R.id.menu_tvradio).setVisible(true);
			modeSwitcher = (ToggleButton)menu.findItem(R.id.menu_tvradio).getActionView().findViewById(R.id.lay_tv_modetoggle);
			// the mode GetModeTask or SetModeTask stored, also when its reply came before the menu
			modeSwitcher.setChecked(!tiMote.neutrinoInRadioMode);
			
			modeSwitcher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click has already flipped the toggle, so an unchecked toggle (not TV)
					// makes enableRadio true.
					new SetModeTask().execute(!modeSwitcher.isChecked());
				}
				
			});
			
		}else{
			menu.findItem(R.id.menu_tvradio).setVisible(false);
		}
			
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		
			
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	private class SetModeTask extends AsyncTask<Boolean, Void, Boolean> {
	
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// neutrinoInRadioMode only changes if setMode returned normally; a failure gives null.
			Boolean enableRadio = params[0];
			try {
				ConManager.getConInterface().setMode(enableRadio);
				tiMote.neutrinoInRadioMode = enableRadio;
	 		} catch (Exception e) {	
	 			return null;
			} 
			return enableRadio;
		}

		@Override
		protected void onPostExecute(Boolean enableRadio) {
			if (enableRadio == null) {
				// The switch failed: the toggle goes back to the mode the box is still in.
				modeSwitcher.setChecked(!tiMote.neutrinoInRadioMode);
				showToast(getString(R.string.txt_checkyourconnection));
				return;
			}
			// After a mode change the bouquet list on page 0 is reloaded through execAT, after
			// removeFragments(0) whenever later pages exist.
			if(mAdapter.getCount()>1)
				mAdapter.removeFragments(0);
			((Bouquets)mAdapter.getMyItem(0)).execAT();
			super.onPostExecute(enableRadio);
		}
	
	}

	private class GetModeTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Falls back to TV mode when getMode throws, so the toggle then shows TV.
			Boolean inTVMode = true;
			try {
				inTVMode = ConManager.getConInterface().getMode();
			} catch (Exception e) {	
			}
			
			return inTVMode;
		}

		@Override
		protected void onPostExecute(Boolean inTVMode) {
			// The menu may not exist yet; onPrepareOptionsMenu reads neutrinoInRadioMode when it
			// does.
			if(modeSwitcher != null)
				modeSwitcher.setChecked(inTVMode);
			tiMote.neutrinoInRadioMode = !inTVMode;
			super.onPostExecute(inTVMode);
		}

	}
}
