/*
 * Shows one EPG entry's title, extended title and description in the panel behind switcher vs,
 * with pb as its spinner child. If the constructor receives a TChannelEpg, it is displayed as it
 * is. Otherwise doInBackground fetches the entry by channel and event id.
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TChannelEpg;

	public class ChannelEpgDownloader extends AsyncTask<Void, Void, TChannelEpg>{
		String eventID;
		ViewSwitcher vs;
		ProgressBar pb;
		TChannelEpg tce;
		String channelID;
		TextView title;
		TextView exttitle;
		TextView desc;
		
		public ChannelEpgDownloader(String channelID, String eventID, ViewSwitcher vs, ProgressBar p, TChannelEpg tce, TextView title, TextView exttitle, TextView desc) {
			super();
			this.eventID = eventID;
			this.vs = vs;
			this.pb = p;
			this.tce = tce;
			this.channelID = channelID;
			this.title = title;
			this.exttitle = exttitle;
			this.desc = desc;
		}

		@Override
		protected void onPreExecute() {
			if (vs.getCurrentView().getId() != pb.getId())
				vs.showPrevious();
			super.onPreExecute();
		}
		
		@Override
		protected TChannelEpg doInBackground(Void... params) {
			// The fetched entry is also stored in tce because onPostExecute reads tce rather than
			// its argument; here both are the same object.
			if (tce == null){
				this.tce = ConManager.getConInterface().getChannelEpg(channelID, eventID);
				return tce;
			}else
				return tce;
		}
		
		@Override
	    protected void onPostExecute(TChannelEpg channelEPG) {
			if (channelEPG != null){
				// A text view is shown only when its text is non-null and not blank after trim;
				// for example, a title of two spaces hides the title view.
				if (tce.getTitle() != null && tce.getTitle().trim().length() > 0){
					title.setVisibility(View.VISIBLE);
					title.setText(tce.getTitle());
				}else
					title.setVisibility(View.GONE);
				if (tce.getextTitle() != null && tce.getextTitle().trim().length() > 0){
					exttitle.setVisibility(View.VISIBLE);
					exttitle.setText(tce.getextTitle());
				}else
					exttitle.setVisibility(View.GONE);
				if (tce.desc() != null && tce.desc().trim().length() > 0){
					desc.setVisibility(View.VISIBLE);
					desc.setText(tce.desc());
				}else
					desc.setVisibility(View.GONE);
				if (pb.isShown())
					vs.showNext();
			}else{
				// With no entry, all three fields are hidden and the spinner still gives way, so
				// the panel ends up empty instead of appearing to load.
				title.setVisibility(View.GONE);
				exttitle.setVisibility(View.GONE);
				desc.setVisibility(View.GONE);
				if (pb.isShown())
					vs.showNext();
			}
		}
		
	};
