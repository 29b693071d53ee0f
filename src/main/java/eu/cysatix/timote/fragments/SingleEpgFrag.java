/*
 * Shows the programme guide for one channel as a pull-to-refresh list and offers actions for each
 * entry through a quick-action popup. The channel reference and name come from the fragment
 * arguments. When the reference is empty, the hosting activity supplies it through ISingleepg,
 * which it must implement. execAT either starts a GetSingleEpgTask that fills the shared adapter
 * or, when one is already registered in tiMote under the same key, reattaches that task to this
 * instance's views. Clicking a row stores its position in posi and shows the popup, whose handler
 * reads that row back from the adapter.
 */
package eu.cysatix.timote.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.activities.EpgSearch;
import eu.cysatix.timote.adapter.SingleEpgAdapter;
import eu.cysatix.timote.asynctasks.GetSingleEpgTask;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.conn.Update;
import eu.cysatix.timote.data.TMovieLocation;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.dialogs.DialogFactory;
import eu.cysatix.timote.helper.IntentFactory;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.quickactions.ActionItem;
import eu.cysatix.timote.quickactions.QuickAction;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;

public class SingleEpgFrag extends SherlockListFragment implements Update {

	/**
	 * Implemented by the host activity; onAttach casts the activity to it, so any other activity
	 * fails there with a ClassCastException. getSingleepg supplies the channel reference when the
	 * arguments give none.
	 */
	public interface ISingleepg {
		public String getSingleepg();

		public String sendTimerCustRecPatch(int days);
	}

	/**
	 * Position of the last clicked row; every quick action reads adapter item posi - 1, so the
	 * click position is taken to be one ahead of the adapter index.
	 */
	private int posi;
	private SingleEpgAdapter singleEpgAdapter;
	/**
	 * Backs the adapter only until a load, a save or a restore replaces it; the quick actions read
	 * the adapter.
	 */
	public ArrayList<TSingleEpg> mListItems;
	private ListView lv;
	private PullToRefreshListView pullLv;
	private ViewSwitcher vs;
	private ISingleepg onSingleepgSel;
	private ProgressBar progressBar;
	private QuickAction quickAction;
	private GetSingleEpgTask gset;
	/**
	 * Set only by pull-to-refresh and handed to each task created afterwards; nothing here resets
	 * it to false.
	 */
	private boolean update = false;
	private String singleepg;
	private String channelName;

	public SingleEpgFrag() {
	}

	/**
	 * The arguments are read back in onCreateView, before the first load, so they survive
	 * recreation by the framework.
	 */
	public static SingleEpgFrag newInstance(String channel, String channelName) {
		SingleEpgFrag singleepg = new SingleEpgFrag();

		Bundle args = new Bundle();
		args.putString("channel", channel);
		args.putString("channelName", channelName);
		singleepg.setArguments(args);

		return singleepg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onSingleepgSel = (ISingleepg) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// mListItems may or may not be the adapter's backing list, so the adapter's rows are
		// copied into a new list before saving; clearing the backing list would empty the adapter.
		mListItems = new ArrayList<TSingleEpg>();
		for (int i = 0; i < singleEpgAdapter.getCount(); i++) {
			mListItems.add(singleEpgAdapter.getItem(i));
		}
		outState.putParcelableArrayList("singleepglist", mListItems);

		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		singleepg = getArguments().getString("channel");
		channelName = getArguments().getString("channelName");
		pullLv = new PullToRefreshListView(getActivity());

		View root = inflater.inflate(R.layout.lay_timer, null);
		vs = (ViewSwitcher) root.findViewById(R.id.timerSwitcher);
		progressBar = (ProgressBar) root.findViewById(R.id.timer_progress);

		pullLv = (PullToRefreshListView) root.findViewById(R.id.timer_list);
		// A pull sets update and then loads; while a task is registered under the current key,
		// execAT reattaches that task instead of starting a new one.
		pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				update = true;
				execAT();
			}
		});

		mListItems = new ArrayList<TSingleEpg>();
		singleEpgAdapter = new SingleEpgAdapter(getActivity(), R.layout.item_singleepg, mListItems, false);

		lv = pullLv.getRefreshableView();
		comStyles.styleList(getActivity().getApplicationContext(), lv);

		lv.setAdapter(singleEpgAdapter);

		lv.setFastScrollEnabled(true);

		// setEmptyView needs lv to be set. setQuickActions must run before any click, since
		// onListItemClick uses quickAction without a null check.
		setEmptyView();
		setQuickActions();
		if (savedInstanceState != null) {
			mListItems = savedInstanceState.getParcelableArrayList("singleepglist");
			if (mListItems != null) {
				for (TSingleEpg m : mListItems) {
					singleEpgAdapter.add(m);
				}
				singleEpgAdapter.notifyDataSetChanged();
			}
			// An empty restored list is fetched again. Otherwise no task runs to switch the view,
			// so the switcher is advanced here if it is still on its first child.
			if (mListItems.size() == 0) {
				execAT();
			} else if (vs.getDisplayedChild() == 0) {
				vs.showNext();
			}
		} else {
			execAT();
		}

		return root;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		posi = position;
		quickAction.show(v);
	}

	@Override
	public void update(String url) {
		// Replaces the channel reference and reloads. If a task is still registered under the key,
		// execAT reattaches it, so the new reference is used only once no task is found.
		singleepg = url;
		execAT();
	}

	public void execAT() {

		try {
			// The key ends with tiMote.threadCount, so a task is reused only while that count is
			// unchanged. A found task is given this fragment's views, including progressBar, which
			// the constructor call below does not receive.
			if ((gset = (GetSingleEpgTask) tiMote.getTask("singleepgtask" + tiMote.threadCount)) == null) {
				if (singleepg == null || singleepg.isEmpty()) {
					singleepg = onSingleepgSel.getSingleepg();
				}
				gset = new GetSingleEpgTask(singleepg, vs, singleEpgAdapter, update, pullLv, this, channelName);
				tiMote.addTask("singleepgtask" + tiMote.threadCount, gset);
				gset.execute();
			} else {
				gset.attach(pullLv, singleEpgAdapter, progressBar, vs, this, channelName);
			}
		} catch (Exception e) {
			// Any failure, such as a registered task of another type failing the cast, is printed
			// and swallowed, and the list is left as it was.
			e.printStackTrace();
		}

	}

	@Override
	public void onDetach() {
		// The task is not removed from tiMote here, so the next execAT under the same key
		// reattaches to it.
		if (gset != null)
			gset.dettach();
		super.onDetach();
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void setEmptyView() {
		// The empty view is added to the list's parent, so lv must already be set; the ListView
		// shows this view while the adapter is empty.
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.lay_emptyview, null);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(emptyView);
		lv.setEmptyView(emptyView);
	}

	public void setQuickActions() {

		final ActionItem infos = new ActionItem(1, getString(R.string.txt_info), getResources().getDrawable(R.drawable.tm_info_ssmall));
		final ActionItem settimer = new ActionItem(2, getString(R.string.txt_set_timer), getResources().getDrawable(R.drawable.tm_clock_ssmall));
		final ActionItem similar = new ActionItem(3, getString(R.string.txt_repeats), getResources().getDrawable(R.drawable.tm_globe_ssmall));
		final ActionItem imdbinfos = new ActionItem(4, getString(R.string.txt_imdb), getResources().getDrawable(R.drawable.tm_globe_ssmall));
		final ActionItem share = new ActionItem(5, getString(R.string.txt_share), getResources().getDrawable(R.drawable.tm_share_ssmall));

		// The click handler switches on pos, which is the index in the order the items are added
		// below, not on the action ids.
		quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);
		quickAction.addActionItem(infos);
		quickAction.addActionItem(settimer);
		quickAction.addActionItem(similar);
		quickAction.addActionItem(imdbinfos);
		quickAction.addActionItem(share);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The timer is built for every action before the switch. It copies the entry's
				// channel and its start and stop times into both the current and new fields, and
				// uses the event ID as timer ID. Long.parseLong throws on a null or non-numeric
				// time, so no action runs for such an entry.
				TTimer timer = new TTimer();
				TSingleEpg tse = singleEpgAdapter.getItem(posi - 1);

				Boolean timerSent = false;
				timer.setNewChannelID(tse.getChannelID());
				timer.setChannelID(tse.getChannelID());
				timer.setTimerID(tse.getEventID());
				timer.setNewstarttime(Long.parseLong(tse.getStarttime()));
				timer.setNewendtime(Long.parseLong(tse.getStopttime()));
				timer.setStarttime(Long.parseLong(tse.getStarttime()));
				timer.setEndtime(Long.parseLong(tse.getStopttime()));
				timer.setEventName(tse.getText());
				timer.setType(tiMote.getProfileHandlerInstance().getActProfile().gui == 3 ? 5 : 0);
				switch (pos) {
				case 0:

					// Info expands the entry in place unless the entry is marked closed;
					// notifyDataSetChanged then redraws it.
					if (!singleEpgAdapter.getItem(posi - 1).getClose()) {
						singleEpgAdapter.getItem(posi - 1).setExpanded(true);
					}

					singleEpgAdapter.notifyDataSetChanged();

					break;
				case 1:
					// shouldBreak records that a dialog has taken over, so the direct send below
					// is skipped.
					boolean shouldBreak = false;
					if (ConManager.getConInterface().showTimerDialogFromEPG()) {
						shouldBreak = true;
						DialogFactory.showTimerDialog(getActivity(), false, false, true, tse, null);
					} else {
						// With two or more locations the user picks one in a chooser. With exactly
						// one, that location is set and the timer is sent at once. With none or a
						// null list, a default path is set before sending.
						ArrayList<TMovieLocation> l = ConManager.getConInterface().getMovieLocations();

						if (l != null && l.size() > 1) {
							shouldBreak = true;
							ArrayList<String> paths = new ArrayList<String>();
							if (l != null) {
								for (TMovieLocation loc : l) {
									paths.add(loc.getLocation());
								}
							}

							DialogFactory.showLocationChooserDialog(getActivity(), timer, paths);
						} else if (l != null && l.size() == 1) {
							timer.setLocation(l.get(0).getLocation());
						} else {
							timer.setLocation("/media/hdd/movie");
						}
					}
					if (!shouldBreak) {
						timerSent = false;
						timerSent = ConManager.getConInterface().sendTimer(timer);

						if (timerSent) {
							showToast(getString(R.string.txt_success));
						} else {
							showToast(getString(R.string.txt_timer_error));
						}
					}

					break;
				case 2:
					// Repeats opens the search activity with the entry's text as the query,
					// clearing any activities above an existing instance of it.
					Intent newIntent = new Intent(getActivity(), EpgSearch.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					newIntent.putExtra("searchText", singleEpgAdapter.getItem(posi - 1).getText());
					startActivity(newIntent);
					break;
				case 3:
					// Tries the IMDb app first and falls back to the web page when no activity
					// handles the app intent.
					try {
						startActivity(IntentFactory.getIMDbApp(tse.getTitle()));
					} catch (ActivityNotFoundException anfe) {
						startActivity(IntentFactory.getIMDBIWeb(singleEpgAdapter.getItem(posi - 1).getTitle()));
					}
					break;
				case 4:
					// The time, channel, title, extended title and description are joined with " -
					// ", skipping any that are null or empty.
					String shareText = "";
					shareText = shareText
							+ ((tse.getTime() != null && !tse.getTime().isEmpty()) ? tse.getTime() + " - " : "");
					shareText = shareText
							+ ((tse.getChannelName() != null && !tse.getChannelName().isEmpty()) ? tse.getChannelName() + " - " : "");
					shareText = shareText
							+ ((tse.getTitle() != null && !tse.getTitle().isEmpty()) ? tse.getTitle() + " - " : "");
					shareText = shareText
							+ ((tse.getExtTitle() != null && !tse.getExtTitle().isEmpty()) ? tse.getExtTitle() + " - " : "");
					shareText = shareText
							+ ((tse.getDescription() != null && !tse.getDescription().isEmpty()) ? tse.getDescription() : "");

					// strip trailing separators
					while (shareText.trim().endsWith("-")) {
						// Each pass trims, drops the last dash and trims again. For example, time
						// "20:15" and title "News" alone give "20:15 - News - ", which becomes
						// "20:15 - News" after one pass.
						shareText = shareText.trim();
						shareText = shareText.substring(0, shareText.length() - 1);
						shareText = shareText.trim();
					}

					startActivity(Intent.createChooser(IntentFactory.getSharingI(getString(R.string.txt_share_tip), shareText),
							getString(R.string.txt_share)));

					break;
				default:
					break;
				}
			}
		});
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

}
