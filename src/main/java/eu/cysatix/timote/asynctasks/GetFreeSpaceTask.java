/*
 * Asks the receiver for the free space at the path given as the first execute argument and writes
 * its size string into the tm_movies_freespace view inside switcher vs.
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TMovieSize;
import eu.cysatix.timote.tiMote;

	public class GetFreeSpaceTask extends AsyncTask<String, Void, TMovieSize> {

		private ViewSwitcher vs;
		
		public GetFreeSpaceTask(ViewSwitcher vs){
			this.vs = vs;
		}
		
		@Override
		protected TMovieSize doInBackground(String... params) {
			// On an exception, this default TMovieSize is returned instead, and its size string is
			// displayed.
			TMovieSize size = new TMovieSize();
			try {
				size = ConManager.getConInterface().getFreeSpace(params[0]);
			} catch (Exception e) {
				if (tiMote.debug)
					e.printStackTrace();
			}
			return size;
		}
		
		 @Override
		 protected void onPostExecute(TMovieSize result) {
			TextView freeSpaceView = (TextView)vs.findViewById(R.id.tm_movies_freespace);
			if (freeSpaceView != null)
				freeSpaceView.setText(result.getSizeString());
			super.onPostExecute(result);
		}
	}
