/*
 * Loads the channels of one bouquet in the background. It fills the shared ChannelAdapter and the
 * Bouquet fragment's mListItems, ends the pull-to-refresh and moves switcher vs off its spinner.
 * Views are held through attach and dropped by dettach at the end of onPostExecute; attach can
 * also be called again to point the task at new views. For some profiles a GetE2BouquetNextTask is
 * chained to add next-event data to the same adapter.
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.ChannelAdapter;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.fragments.Bouquet;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;

	public class GetBouquetTask extends AsyncTask<Void, Void, ArrayList<TChannel>>{
		private String bouquet;
		private ChannelAdapter mAdapter;
		private ProgressBar progressbar;
		private ViewSwitcher vs;
		private PullToRefreshListView pullLv;
		private Boolean update;
		private Bouquet bq;
		
		public GetBouquetTask(String bouquet, PullToRefreshListView pullLv, ChannelAdapter ad, ViewSwitcher vs, Boolean update, Bouquet bq){
			this.attach(bouquet, pullLv, ad, vs, update, bq);
		}
		
		@Override
		protected void onPreExecute() {
			// A pull-to-refresh update keeps the list visible; only a fresh load steps back to the
			// spinner at child 0.
			if (!update && vs.getDisplayedChild()!= 0)
				vs.showPrevious();
		}

		@Override
		protected ArrayList<TChannel> doInBackground(Void... params) {
			ArrayList<TChannel> mListItems = new ArrayList<TChannel>();
			try {
				mListItems = ConManager.getConInterface().getChannels(this.bouquet);
			} catch (Exception e) {
				// A failed fetch becomes null, which onPostExecute treats as an error; an empty
				// list still counts as success and clears the adapter.
				mListItems = null;
				e.printStackTrace();
			}
			return mListItems;
		}
		
		@Override
	    protected void onPostExecute(ArrayList<TChannel> result) {
			// Success needs the list plus attached vs, adapter and fragment; otherwise only the
			// refresh and the spinner are ended, and only while the spinner is still attached.
			if (result != null && vs != null && mAdapter != null && bq != null){
				mAdapter.clear();
				for (TChannel m : result)
		    	    mAdapter.add(m);
				mAdapter.notifyDataSetChanged();
				bq.mListItems = result;
				pullLv.onRefreshComplete();
				if (progressbar.isShown()){
					vs.showNext();
				}
				// Bei E2 EPGs als zweite Aktualisieren
				if (tiMote.getProfileHandlerInstance().getActProfile().gui == 2 || (tiMote.getProfileHandlerInstance().getActProfile().gui == 3 && tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode)){
					// The follow-up runs only when gui is 2, or gui is 3 in legacy mode. It gets
					// the same list and adapter and is registered with tiMote under a key ending
					// in the current threadCount.
					GetE2BouquetNextTask gbt = new GetE2BouquetNextTask(bouquet, result, mAdapter);
					tiMote.addTask("getbouquetstask" + tiMote.threadCount, gbt);
					gbt.execute();
				}
			}else if (progressbar!= null){
				pullLv.onRefreshComplete();
				if (progressbar.isShown()){
					vs.showNext();
				}
			}
			// Resetting the flag and the view references keeps them from outliving this run.
			update = false;
			this.dettach();
			tiMote.detachTask("getbouquettask" + tiMote.threadCount);
			super.onPostExecute(result);
		}

		public void attach(String bouquet, PullToRefreshListView pullLv, ChannelAdapter ad, ViewSwitcher vs, Boolean update, Bouquet bq){
			this.bouquet = bouquet;
			this.pullLv = pullLv;
			this.mAdapter = ad;
			this.vs = vs;
			this.progressbar = (ProgressBar)vs.findViewById(R.id.timer_progress);
			this.update = update;
			this.bq = bq;
		}
		
		public void dettach(){
			this.pullLv = null;
			this.mAdapter = null;
			this.progressbar = null;
			this.vs = null;
			this.bq = null;
		}
	};
