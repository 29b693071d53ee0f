/*
 * Loads the receiver's movie storage locations and then the movie list in the background, and
 * fills the location spinner's adapter and the movie list adapter on the UI thread. The
 * ViewSwitcher is moved back to its first child before loading and forward to its second child
 * once a result or a failure arrives. After the list is shown, the task starts GetFreeSpaceTask
 * for the chosen directory, clears its references through dettach and removes itself from tiMote
 * under the key "getmoviestask". attach must run before execute, as the constructor does, because
 * every callback reads the fields it sets.
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.activities.Movies;
import eu.cysatix.timote.adapter.MovieAdapter;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.data.TMovieLocation;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetMoviesTask extends AsyncTask<Void, Void, List<TMovie>> {

    /**
     * The list returned by the connection; onPostExecute iterates this field rather than its
     * parameter, and both hold the same list.
     */
    private ArrayList<TMovie> mListItems;
    private PullToRefreshListView mPullRefreshListView;
    private ViewSwitcher vs;
    private MovieAdapter mAdapter;
    private boolean ptr = false;
    private ArrayAdapter<String> adapter1 ;
    /**
     * Index into the location list chosen by the caller; -1 selects the first location.
     */
    private int pos = -1;
    private IcsSpinner spinner;
    private ArrayList<TMovieLocation> locations;
    private Movies mov;
    /**
     * Directory whose movies are listed, later handed to GetFreeSpaceTask; stays null when no
     * locations came back or a request failed before it was set.
     */
    private String tmpDir;
    private String movieLocation;

    public GetMoviesTask(ViewSwitcher vs, MovieAdapter ma, PullToRefreshListView pl, ArrayAdapter<String> adapter1, ArrayList<TMovieLocation> l, Movies mov, int position, IcsSpinner spinner, String location) {
        this.attach(vs,ma, pl, adapter1,l, mov, position, spinner, location);
    }

    @Override
    protected void onPreExecute() {
        if (!this.ptr) {
            if (this.vs.getDisplayedChild() != 0) {
                this.vs.showPrevious();
            }
            else
                this.ptr = false;
        }
    }

    @Override
    protected List<TMovie> doInBackground(Void... params) {
        try {
            // The freshly fetched locations replace the list passed to attach.
            locations = ConManager.getConInterface().getMovieLocations();

            if (locations != null) {
                // Adapter and spinner changes must run on the UI thread, so they are posted to the
                // activity; this runnable may run after the movie request below has already
                // started.
                mov.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.clear();

                        for(TMovieLocation m : locations)
                        {
                            adapter1.add(m.getLocation());
                        }

                        adapter1.notifyDataSetChanged();

                        ((Movies)vs.getContext()).setLocations(locations);
                        spinner.setVisibility(View.VISIBLE);
                    }
                });

                // Example: pos 2 picks the third location and pos -1 the first; an empty location
                // list makes get throw, which the catch turns into a null result.
                if(pos != -1)
                    tmpDir = this.locations.get(pos).getLocation();
                else tmpDir = this.locations.get(0).getLocation();


                // A non-empty location passed by the caller overrides the spinner's choice.
                tmpDir = (movieLocation != null && !movieLocation.isEmpty())? movieLocation : tmpDir;
                mListItems = ConManager.getConInterface().getMovies(tmpDir);
            }
            else mListItems = ConManager.getConInterface().getMovies(null);

        } catch (Exception e) {
            // A failure in either request gives a null result, which onPostExecute handles as an
            // error.
            mListItems = null;
            e.printStackTrace();
        }

        return mListItems;
    }

    @Override
    protected void onPostExecute(List<TMovie> result) {
        if (result != null) {
            // Sorts in place by TMovie's natural order; the list is the same one held in
            // mListItems, so the adapter is filled in sorted order.
            Collections.sort(result);
            mAdapter.clear();

            for (TMovie m : mListItems) {
                mAdapter.add(m);
            }

            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();

            //Zeige nach 2ten Ansicht
            if (vs.getDisplayedChild() == 0) {
                vs.showNext();
            }
        }
        else {

            // On failure the list is emptied only while the first child is shown; if the list is
            // already visible, its old rows stay.
            if (vs.getDisplayedChild() == 0) { //Falls Fehler -> Liste löschen

                mPullRefreshListView.onRefreshComplete();
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                vs.showNext();
            }
        }

        // Runs after both branches; tmpDir can be null here when no location was resolved.
        new GetFreeSpaceTask(vs).execute(tmpDir);

        // Drops view and adapter references so the finished task no longer holds them.
        dettach();

        tiMote.detachTask("getmoviestask");
        super.onPostExecute(result);
    }

    /**
     * Binds the task to its views and inputs; can be called again to point a running task at new
     * views before its callbacks use them.
     */
    public void attach(ViewSwitcher vs, MovieAdapter ma, PullToRefreshListView pl, ArrayAdapter<String> adapter1, ArrayList<TMovieLocation> l, Movies mov, int position, IcsSpinner spinner, String location) {
        this.mPullRefreshListView = pl;
        mAdapter = ma;
        this.vs = vs;
        this.spinner = spinner;
        this.adapter1 = adapter1;
        this.pos = position;
        this.locations = l;
        this.mov = mov;
        this.movieLocation = location;
    }
    public void dettach() {
        mPullRefreshListView = null;
        mAdapter = null;
        vs = null;
        spinner = null;
        adapter1 = null;
        locations = null;
        movieLocation = null;
    }
}
