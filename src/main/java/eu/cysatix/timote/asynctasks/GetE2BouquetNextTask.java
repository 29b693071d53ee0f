/*
 * Adds follow-up EPG data to a channel list already shown in a ChannelAdapter. doInBackground asks
 * the connection for next-event data for the bouquet and its channels, and onPostExecute copies
 * fields into the adapter's items by position. Which fields are copied depends on the active
 * profile's gui value.
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;

import eu.cysatix.timote.adapter.ChannelAdapter;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

	public class GetE2BouquetNextTask extends AsyncTask<Void, Void, List<TChannel>>{
			
			private ChannelAdapter mAdapter;
			private String bouquet;
			private ArrayList<TChannel> mListItems;
			
			public GetE2BouquetNextTask(String bouquet, ArrayList<TChannel> mListItems, ChannelAdapter mAdapter){
				this.bouquet = bouquet;
				this.mListItems = mListItems;
				this.mAdapter = mAdapter;
			}
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected List<TChannel> doInBackground(Void... params) {
				List<TChannel> nextEpgItems;
				try {
					nextEpgItems = ConManager.getConInterface().getBouquetNextEPG(this.bouquet, this.mListItems);
				} catch (Exception e) {
					nextEpgItems = null;
					e.printStackTrace();
				}
				return nextEpgItems;
			}
			
			@Override
		    protected void onPostExecute(List<TChannel> result) {
				if (result != null){
					int i = 0;
					// Items are matched by index: result entry i updates adapter item i, so result
					// must follow the adapter's order. With gui 2, only the second time and the
					// next EPG are copied.
					if (tiMote.getProfileHandlerInstance().getActProfile().gui == 2){
						for (TChannel m : result){
							mAdapter.getItem(i).setTime2(m.getTime2());
							mAdapter.getItem(i).setNextEpg(m.getNextEpg());
							i++;
						}
					}else if (tiMote.getProfileHandlerInstance().getActProfile().gui == 3){
						for (TChannel m : result){
							// With gui 3, fields are copied only in legacy mode, but i still
							// advances so later entries stay aligned; outside legacy mode the loop
							// changes nothing.
							if (tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode){
								mAdapter.getItem(i).setTime1(m.getTime1());
								mAdapter.getItem(i).setTime2(m.getTime2());
								mAdapter.getItem(i).setNextEpg(m.getNextEpg());
								mAdapter.getItem(i).setActEpg(m.getActEpg());
								mAdapter.getItem(i).setProgress(m.getProgress());
							}
							i++;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}

			public void attach(ChannelAdapter mAdapter){
				this.mAdapter = mAdapter;
			}
			
			public void dettach(){
				this.mAdapter = null;
			}
		};
