/*
 * Shows the details of one movie, its title, description, duration and cover, in views found
 * inside a ViewSwitcher. When the connection does not provide long movie EPG, the details are
 * fetched for the movie URL in the background; otherwise the TMovieEpg passed in is shown as it
 * is. The switcher shows the progress bar while loading and moves forward afterwards.
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TMovieEpg;

public class MovieEpgDownloader extends AsyncTask<Void, Void, TMovieEpg> {

    private String movieUrl;
    private ViewSwitcher vs;
    private TMovieEpg movieEpg;
    private ProgressBar pb;
    private TextView title,description,duration;
    private ImageView coverView;

    public MovieEpgDownloader(String movieUrl, ViewSwitcher vs, ProgressBar p, TMovieEpg movieEpg) {
        this.movieUrl = movieUrl;
        this.vs = vs;
        pb = p;
        this.movieEpg = movieEpg;
        title = (TextView)this.vs.findViewById(R.id.tm_movie_title);
        description = (TextView)this.vs.findViewById(R.id.tm_movie_description);
        duration = (TextView)this.vs.findViewById(R.id.tm_movie_duration);
        coverView = (ImageView)this.vs.findViewById(R.id.tm_movie_cover);
    }

    @Override
    protected void onPreExecute() {
        // Goes back one child unless the progress bar is already the current view, so loading
        // always starts on the progress bar.
        if(this.vs.getCurrentView().getId() != pb.getId())
            this.vs.showPrevious();

        super.onPreExecute();
    }

    @Override
    protected TMovieEpg doInBackground(Void... params) {
        // Example: if isProvidingMovieEPGLong returns true, no request is made and the
        // constructor's movieEpg is returned unchanged.
        return (!ConManager.getConInterface().isProvidingMovieEPGLong())? ConManager.getConInterface().getMovieEpg(this.movieUrl) : this.movieEpg;
    }

    @Override
    protected void onPostExecute(TMovieEpg result) {
        if(result != null){
            // Each field is shown only when it has content and hidden otherwise, so no blank gap
            // remains; duration is trimmed first, so a string of spaces counts as empty.
            if(result.getTitle() != null && !result.getTitle().isEmpty()){ this.title.setVisibility(View.VISIBLE); this.title.setText(result.getTitle());}
            else {this.title.setVisibility(View.GONE);}

            if(result.getDescription() != null && !result.getDescription().isEmpty()){ this.description.setVisibility(View.VISIBLE); this.description.setText(result.getDescription());}
            else {this.description.setVisibility(View.GONE);}

            if(result.getDuration() != null && !result.getDuration().trim().isEmpty()){ this.duration.setVisibility(View.VISIBLE); this.duration.setText(result.getDuration());}
            else {this.duration.setVisibility(View.GONE);}

            if(result.getCover() != null){ this.coverView.setVisibility(View.VISIBLE); this.coverView.setImageBitmap(result.getCover());}
            else {this.coverView.setVisibility(View.GONE);}




            // Moves forward only while the progress bar is visible, so the details view is not
            // skipped past when it is already shown.
            if(pb.isShown())
                vs.showNext();
        }
        else
        {
            // A null result hides all four views, leaving an empty details page.
            this.title.setVisibility(View.GONE);
            this.description.setVisibility(View.GONE);
            this.duration.setVisibility(View.GONE);
            this.coverView.setVisibility(View.GONE);


            if(pb.isShown())
                vs.showNext();
        }
    }
}
