/*
 * Loads the EPG entries of one channel in the background and puts them into the fragment's adapter
 * and its mListItems field. Unless this is an update, the ViewSwitcher is switched back to its
 * first child before loading; afterwards it moves forward only while the progress bar is visible.
 * On finish the task removes itself from tiMote under "singleepgtask" plus the current thread
 * count and clears its references, and attach can point it at new views before that.
 */
package eu.cysatix.timote.asynctasks;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.SingleEpgAdapter;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.fragments.SingleEpgFrag;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

public class GetSingleEpgTask extends AsyncTask<Void, Void, List<TSingleEpg>> {
    private List<TSingleEpg> mListItems;
    private PullToRefreshListView pullLv;
    private ViewSwitcher vs;
    private SingleEpgAdapter mAdapter;
    private ProgressBar progressbar;
    private boolean update;
    private String singleepg;
    private SingleEpgFrag sepg;
    private String channelName;

    public GetSingleEpgTask(String singleepg,
           ViewSwitcher vs, SingleEpgAdapter sea, Boolean update, PullToRefreshListView pullLv, SingleEpgFrag sepg, String cName) {
         this.singleepg = singleepg;
         mAdapter = sea;
         this.vs = vs;
         // The progress bar is found inside the switcher; its visibility decides in onPostExecute
         // whether to move to the next child.
         progressbar = (ProgressBar) this.vs.findViewById(R.id.timer_progress);
         this.update = update;
         this.pullLv = pullLv;
         this.sepg = sepg;
         this.channelName = cName;
    }

    @Override
    protected void onPreExecute() {
        if (!this.update) {
            if(vs.getDisplayedChild() != 0)
                vs.showPrevious();
        }
    }

    @Override
    protected List<TSingleEpg> doInBackground(Void... params) {
        try {
            mListItems = ConManager.getConInterface().getSingleEpg(channelName, singleepg, false, "");
        } catch (Exception e) {
            e.printStackTrace();
            mListItems = null;
        }
        return mListItems;
    }

    @Override
    protected void onPostExecute(List<TSingleEpg> result) {

        // Every reference is checked because dettach, or an attach with nulls, can clear them; any
        // null one skips filling the list.
        if (result != null && mAdapter != null && pullLv != null && progressbar != null && vs != null && sepg != null) {
            mAdapter.clear();

            for (TSingleEpg m : result)
                mAdapter.add(m);

            mAdapter.notifyDataSetChanged();

            // The fragment gets the same list instance whose entries were just added to the
            // adapter.
            sepg.mListItems = (ArrayList<TSingleEpg>) result;

            pullLv.onRefreshComplete();

            if (progressbar.isShown()) {
                vs.showNext();
            }
        }
        else if(pullLv != null && vs != null)
        {
            // On failure or a missing reference the refresh indicator is still stopped and the
            // progress child left, so the screen does not stay in its loading state.
            pullLv.onRefreshComplete();
            if(progressbar != null && progressbar.isShown()){
                vs.showNext();
            }
        }

        // The key is built from tiMote.threadCount as read at finish time.
        tiMote.detachTask("singleepgtask" + tiMote.threadCount);
        update = false;

        dettach();
        super.onPostExecute(result);
    }

    /**
     * Unlike the constructor, this takes the progress bar directly instead of looking it up in the
     * switcher.
     */
    public void attach(PullToRefreshListView pullLv, SingleEpgAdapter sea, ProgressBar pb, ViewSwitcher vs, SingleEpgFrag sepg, String cName) {
        this.pullLv = pullLv;
        mAdapter = sea;
        this.progressbar = pb;
        this.vs = vs;
        this.sepg = sepg;
        this.channelName = cName;
    }

    public void dettach() {
        pullLv = null;
        mAdapter = null;
        progressbar = null;
        vs = null;
        sepg = null;
        channelName = null;
    }
}
