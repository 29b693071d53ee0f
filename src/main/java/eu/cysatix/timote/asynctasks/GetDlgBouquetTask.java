/*
 * Loads the channels of the bouquet at url for the channel chooser dialog and puts their names
 * into the adapter. It also gives the ChannelChooserDialog under tag "dialog2" its own copy of the
 * list. Child 0 of vs is the loading state and child 1 the content.
 */
package eu.cysatix.timote.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.dialogs.ChannelChooserDialog;

import java.util.ArrayList;
import java.util.List;

	public class GetDlgBouquetTask extends AsyncTask<Void, Void, List<TChannel>>{
		private ViewSwitcher vs;
		private ArrayAdapter<String> adapter;
		private String url;
		private ArrayList<TChannel> channels;
		private Context ctx;
		
		public GetDlgBouquetTask(Context ctx, ViewSwitcher vs, String url, ArrayAdapter<String> adapter){
			this.vs = vs;
			this.url = url;
			this.adapter = adapter;
			this.ctx = ctx;
		}
		
		@Override
		protected void onPreExecute() {
			if (vs.getDisplayedChild() == 1)
				vs.showPrevious();
		}

		@Override
		protected ArrayList<TChannel> doInBackground(Void... params) {
			// The field is reset first so that a failed fetch returns null, which onPostExecute
			// skips.
			this.channels = null;
			try {
				this.channels = ConManager.getConInterface().getSimpleChannels(this.url);
			} catch (Exception e) {
				this.channels = null;
				e.printStackTrace();
			}
			return this.channels;
		}
		
		@Override
	    protected void onPostExecute(List<TChannel> result) {
			if (result != null){
				adapter.clear();
				for (TChannel m : result)
		    	    adapter.add(m.getName());
				adapter.notifyDataSetChanged();
				if (vs.getDisplayedChild() == 0){
					vs.showNext();
				}
				ChannelChooserDialog df = (ChannelChooserDialog)((FragmentActivity)ctx).getSupportFragmentManager().findFragmentByTag("dialog2");
				if (df!= null)
					df.channels = new ArrayList<TChannel>(result);
			}
			// This runs on success and failure alike. After a successful load the switcher is
			// already on child 1, so this step acts only on failure, where no toast is shown and
			// the adapter keeps its old names.
			if (vs.getDisplayedChild() == 0){
				vs.showNext();
			}
			super.onPostExecute(result);
		}
	};
