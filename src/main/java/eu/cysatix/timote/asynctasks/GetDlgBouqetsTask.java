/*
 * Loads the bouquet list for the channel chooser dialog. It fills the adapter with bouquet names
 * and stores the full list on the ChannelChooserDialog under tag "dialog2". Switcher child 0 is
 * the loading state and child 1 the content: onPreExecute returns to child 0, and onPostExecute
 * moves to child 1 whether loading worked or not.
 */
package eu.cysatix.timote.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannelList;
import eu.cysatix.timote.dialogs.ChannelChooserDialog;

import java.util.ArrayList;
import java.util.List;

	public class GetDlgBouqetsTask extends AsyncTask<Void, Void, List<TChannelList>>{
		private ViewSwitcher vs;
		private ArrayAdapter<String> adapter;
		private ArrayList<TChannelList> bouquets;
		private Context ctx;
		
		public GetDlgBouqetsTask(Context ctx, ViewSwitcher vs, ArrayAdapter<String> adapter){
			this.vs = vs;
			this.adapter = adapter;
			this.ctx = ctx;
		}
		
		@Override
		protected void onPreExecute() {
			// Only child index 1 triggers the step back, so a switcher already at 0 is left as it
			// is.
			if (vs.getDisplayedChild() == 1)
				vs.showPrevious();
		}

		@Override
		protected List<TChannelList> doInBackground(Void... params) {
			try {
				bouquets = ConManager.getConInterface().getChannellist();
			} catch (Exception e) {
				bouquets = null;
				e.printStackTrace();
			}
			return bouquets;
		}
		
		@Override
	    protected void onPostExecute(List<TChannelList> result) {
			if (result != null){
				adapter.clear();
				for (TChannelList m : result)
		    	    adapter.add(m.getName());
				adapter.notifyDataSetChanged();
				if (vs.getDisplayedChild() == 0){
					vs.showNext();
				}
				// ctx must be a FragmentActivity. The dialog's bouquetS shares the result list, so
				// its positions match the names added to the adapter.
				ChannelChooserDialog df = (ChannelChooserDialog)((FragmentActivity)ctx).getSupportFragmentManager().findFragmentByTag("dialog2");
				if (df!= null)
					df.bouquetS = result;
			}else{
				showToast(ctx.getString(R.string.txt_checkyourconnection));
				if (vs.getDisplayedChild() == 0){
					vs.showNext();
				}
			}
			super.onPostExecute(result);
		}

		public void showToast(String msg){
			Toast.makeText(this.ctx, msg, Toast.LENGTH_SHORT).show();
		}
	};
