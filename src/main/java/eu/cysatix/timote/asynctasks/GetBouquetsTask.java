/*
 * Fetches the list of bouquets in the background. Their names go into an ArrayAdapter<String>, and
 * the full TChannelList objects go to the Bouquets fragment's mListItems. Views are held through
 * attach and released by dettach after onPostExecute, and then the task is removed from tiMote
 * under the key "getbouquetstask".
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannelList;
import eu.cysatix.timote.fragments.Bouquets;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

	public class GetBouquetsTask extends AsyncTask<Void, Void, List<TChannelList>>{
		ArrayAdapter<String> mAdapter;
		ArrayList<TChannelList> mListItems;
		ProgressBar progressbar;
		ViewSwitcher vs;
		PullToRefreshListView pullLv;
		Bouquets bq;
		
		public GetBouquetsTask(ArrayAdapter<String> ad, PullToRefreshListView pullLv, ProgressBar progressbar, ViewSwitcher vs, Bouquets bq){
			this.attach(ad, pullLv, progressbar, vs, bq);
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<TChannelList> doInBackground(Void... params) {
			try {
				// The result is kept in a field because onPostExecute gives the fragment
				// mListItems, not its argument; both are the same list.
				this.mListItems = ConManager.getConInterface().getChannellist();
			} catch (Exception e) {
				this.mListItems = null;
				e.printStackTrace();
			}
			return this.mListItems;
		}
		
		@Override
	    protected void onPostExecute(List<TChannelList> result) {
			// Success needs a non-null list and all of adapter, fragment, list view and spinner
			// still attached.
			if (result != null && mAdapter != null && bq != null && pullLv != null && progressbar != null){
				mAdapter.clear();
				for (TChannelList m : result)
		    	    mAdapter.add(m.getName());
				mAdapter.notifyDataSetChanged();
				bq.mListItems = mListItems;
				pullLv.onRefreshComplete();
				if (progressbar.isShown())
					vs.showNext();
			}else if (bq != null){
				bq.showToast(bq.getString(R.string.txt_checkyourconnection));
				if (pullLv != null)
					pullLv.onRefreshComplete();
				if (progressbar!= null  && vs!= null){
					if (progressbar.isShown())
						vs.showNext();
				}
			}
			this.dettach();
			tiMote.detachTask("getbouquetstask");
			super.onPostExecute(result);
		}

		public void attach(ArrayAdapter<String> ad, PullToRefreshListView pullLv, ProgressBar progressbar, ViewSwitcher vs, Bouquets bq){
			this.mAdapter = ad;
			this.progressbar = progressbar;
			this.pullLv = pullLv;
			this.vs = vs;
			this.bq = bq;
		}
		
		public void dettach(){
			this.mAdapter = null;
			this.progressbar = null;
			this.vs = null;
			this.pullLv = null;
			this.bq = null;
		}
	};
