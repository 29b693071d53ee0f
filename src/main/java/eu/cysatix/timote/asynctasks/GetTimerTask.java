/*
 * Loads the receiver's timer list, either the active timers or the archive, in the background and
 * fills the fragment's adapter with it. When done, the pull-to-refresh indicator is stopped and
 * the switcher moves past the progress bar if it is showing, on success and failure alike. The
 * fragment's mListItems is replaced only on success, then the task removes itself from tiMote
 * under a key chosen by archive and drops its references.
 */
package eu.cysatix.timote.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.fragments.TimerF;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

public class GetTimerTask extends AsyncTask<Void, Void, List<TTimer>> {

    ArrayList<TTimer> mListItems;
    PullToRefreshListView pullLv;
    ViewSwitcher vs;
    ProgressBar progressbar;
    Boolean archive;
    ArrayAdapter<TTimer> mAdapter;
    TimerF tf;
    Context ctx;

    public GetTimerTask(ArrayAdapter<TTimer> mAdapter, ArrayList<TTimer> mListItems, Boolean archive, PullToRefreshListView pl, ViewSwitcher vs, TimerF tf) {
        this.attach(mAdapter, mListItems, archive, pl, vs, tf);
        // The context is taken from the fragment once here and is kept after dettach, since
        // getTimer needs it on the background thread.
        ctx = tf.getActivity();
    }

    @Override
    protected List<TTimer> doInBackground(Void... params) {
        // Reset so that an exception in getTimer gives a null result instead of the list passed to
        // the constructor.
        mListItems = null;

        try {
            mListItems = ConManager.getConInterface().getTimer(ctx, this.archive);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mListItems;
    }

    @Override
    protected void onPostExecute(List<TTimer> result) {

        if (result != null) {
            mAdapter.clear();

            for (TTimer m : result) {
                mAdapter.add(m);
            }

            mAdapter.notifyDataSetChanged();

            pullLv.onRefreshComplete();
            if(progressbar.isShown()) {
                vs.showNext();
            }
        }
        else {
            pullLv.onRefreshComplete();
            if(progressbar.isShown())
                vs.showNext();

        }

        // After a failure the fragment keeps its list, as the adapter keeps its rows.
        if (result != null)
            tf.mListItems = mListItems;
        // archive must not be null, as it is unboxed here; true selects the archive task key.
        if(this.archive)
            tiMote.detachTask("getarvtimertask");
        else tiMote.detachTask("gettimertask");

        dettach();

        super.onPostExecute(result);
    }

    public void attach(ArrayAdapter<TTimer> mAdapter, ArrayList<TTimer> mListItems, Boolean archive, PullToRefreshListView pl, ViewSwitcher vs, TimerF tf) {
        this.mListItems = mListItems;
        this.archive = archive;
        this.pullLv = pl;
        this.vs = vs;
        this.mAdapter = mAdapter;
        // The progress bar is looked up within the switcher, so vs must be non-null when attach
        // runs.
        this.progressbar =  (ProgressBar) this.vs.findViewById(R.id.timer_progress);
        this.tf = tf;
    }

    public void dettach() {
        this.progressbar = null;
        this.mAdapter = null;
        this.mListItems = null;
        this.pullLv = null;
        this.tf = null;
        this.vs = null;
    }
}
