/*
 * Renders movie entries, inflating item_movielist only when no recycled view is given and looking
 * up the label, details switcher and progress bar on every call. Each row shows the name with a
 * movie or folder icon. It follows a two-step expand/collapse toggle held in the movie's expanded
 * and close flags, and starts a MovieEpgDownloader when the details open.
 */
package eu.cysatix.timote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.asynctasks.MovieEpgDownloader;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.data.TMovieEpg;
import eu.cysatix.timote.helper.ScaleAnimToHide;
import eu.cysatix.timote.helper.ScaleAnimToShow;

import java.util.List;

public class MovieAdapter extends ArrayAdapter<TMovie>  {

	public List<TMovie> items;
	
	public MovieAdapter(Context context, int textViewResourceId, List<TMovie> objects){
		super(context, textViewResourceId, objects);
		this.items=objects; 
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_movielist, null);
		}

		TMovie o = items.get(position);
		TextView tt = (TextView) v.findViewById(R.id.tm_ml_label);
		ViewSwitcher vs = (ViewSwitcher) v.findViewById(R.id.movieSwitcher);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.movie_progress);

		if(tt != null)
			tt.setText(o.getName());

		// Type 0 gets the movie icon; any other type is drawn as a folder.
		if(o.getType() ==0)
			tt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_movie, 0, 0, 0);
		else
			tt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);

		if (o.getExpanded()) {
			// Close set means the details opened on an earlier render, so this render hides them
			// and resets both flags.
			if (o.getClose()) {
				Animation slide_out = new ScaleAnimToHide(1.0f, 1.0f, 1.0f, 0.0f, 500, vs, true);
				vs.setAnimation(slide_out);
				items.get(position).setExpanded(false);
				items.get(position).setClose(false);
			} else {
				Animation slide_in = new ScaleAnimToShow(1.0f, 1.0f, 1.0f, 0.0f, 500, vs, true);
				vs.setAnimation(slide_in);

				// Without long movie EPG from the interface, the downloader gets only the EPG
				// reference and null prepared data; with it, a TMovieEpg is built from the movie's
				// extended title, description and duration.
				if(!ConManager.getConInterface().isProvidingMovieEPGLong()){
					new MovieEpgDownloader(o.getEpg(), vs, pb, null).execute();
				} else {
					new MovieEpgDownloader(o.getEpg(), vs, pb, new TMovieEpg(o.getExttitle(), o.getDesc(), o.getDuration())).execute();
				}

				// Marks the details as open, so the next render of this expanded row hides them.
				items.get(position).setClose(true);
			}
		} else {
			vs.setVisibility(View.GONE);
		}
		return v;
	} 


}
