/*
 * Fetches the recording locations in the background, lists their paths in an IcsSpinner and
 * preselects the given timer's location.
 */
package eu.cysatix.timote.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TMovieLocation;
import eu.cysatix.timote.data.TTimer;

import java.util.ArrayList;
import java.util.List;

	public class GetLocationsTask extends AsyncTask<Void, Void, List<TMovieLocation>>{
		
		private IcsSpinner spin;
		private List<TMovieLocation> tlist;
		private TTimer timer;
		private Context ctx;
		
		public GetLocationsTask(IcsSpinner spin, TTimer timer, Context ctx){
			this.spin = spin;
			this.timer = timer;
			this.ctx = ctx;
			this.tlist = new ArrayList<TMovieLocation>();
		}
		
		@Override
		protected List<TMovieLocation> doInBackground(Void... params) {
			try {
				tlist = ConManager.getConInterface().getMovieLocations();
			} catch (Exception e) {
				// On failure a single fallback entry, /media/hdd/movie, is used, so the spinner
				// still offers one choice after an error.
				tlist = new ArrayList<TMovieLocation>();
				TMovieLocation t = new TMovieLocation();
				t.setLocationName("/media/hdd/movie");
				t.setLocation("/media/hdd/movie");
				tlist.add(t);
				e.printStackTrace();
			}
			return tlist;
		}
		
		@Override
	    protected void onPostExecute(List<TMovieLocation> result) {
			ArrayList<String> tmp = new ArrayList<String>();
			if (result != null){
				for (TMovieLocation loc : result){
					tmp.add(loc.getLocation());
				}
			}
			// The spinner lists getLocation paths, not location names, so positions in tmp match
			// spinner positions.
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this.ctx, R.layout.sherlock_spinner_item, tmp.toArray(new CharSequence[tmp.size()]));
			adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			spin.setAdapter(adapter);
			
			// indexOf gives -1 for a timer location missing from tmp, which selects position 0;
			// with no timer, the spinner keeps its default selection.
			if (timer!= null)
				spin.setSelection((tmp.indexOf(timer.getLocation()) != -1)?tmp.indexOf(timer.getLocation()) : 0);
			super.onPostExecute(result);
		}
	};
