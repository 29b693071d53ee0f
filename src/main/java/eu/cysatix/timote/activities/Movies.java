/*
 * Lets the user browse the movies of the active profile by location and directory. The list
 * supports pull-to-refresh, and a location spinner sits in the action bar. Loading is done by a
 * GetMoviesTask that is kept in tiMote's task registry under "getmoviestask". When the activity is
 * recreated while that task runs, the task is re-attached to the new views, adapters, location
 * list, selected index and directory. Tapping a file opens a quick-action menu; tapping a
 * directory changes actDir and reloads. onSaveInstanceState stores the items, locations, directory
 * and selected index, so a recreated activity can show them without loading again.
 */
package eu.cysatix.timote.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.adapter.MovieAdapter;
import eu.cysatix.timote.asynctasks.GetMoviesTask;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.data.TMovieLocation;
import eu.cysatix.timote.dialogs.DialogFactory;
import eu.cysatix.timote.helper.IntentFactory;
import eu.cysatix.timote.helper.comStyles;
import eu.cysatix.timote.quickactions.ActionItem;
import eu.cysatix.timote.quickactions.QuickAction;
import eu.cysatix.timote.tiMote;

import java.util.ArrayList;
import java.util.List;

public class Movies extends BaseActivity {
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_MANUAL_REFRESH = 0;

	private ViewSwitcher vs;
	private QuickAction quickAction;
	private ArrayList<TMovie> mListItems;
	private MovieAdapter movieAdapter;
	/**
	 * clickedPosition is the last clicked list position; locationIndex is the selected location
	 * index in the spinner and in locations.
	 */
	private int clickedPosition = 0;
	private int locationIndex = 0;
	private ListView actualListView;
	private PullToRefreshListView mPullRefreshListView;

	private ActionBar ab;
	private ArrayAdapter<String> locationAdapter;

	private ArrayList<TMovieLocation> locations;

	private String actDir;

	private IcsSpinner spinner;

	private Context ctx;

	/**
	 * Read only once in onCreate, so a change to the preference applies only after the activity is
	 * created again.
	 */
	private Boolean safeDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_movies);

		ab = getSupportActionBar();

		vs = (ViewSwitcher) findViewById(R.id.movieSwitcher);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.tm_movies_listview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh pulled before the spinner exists builds the spinner first,
						// because execAT hands the spinner to the task.
						if (spinner == null) {
							setListNavigationSpinner(true);
						}
						execAT();
					}
				});
		

		ctx = this;
		
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(Movies.this);
		safeDelete = sharedPrefs.getBoolean("timote_preferences_safedelete",
				false);
		
		// ActionBar Title
		ab.setTitle(getResources().getStringArray(R.array.ary_main)[2]);

		locations = new ArrayList<TMovieLocation>();

		actualListView = mPullRefreshListView.getRefreshableView();
		mListItems = new ArrayList<TMovie>();

		// setListView creates movieAdapter. It must therefore run before the restore block and
		// before execAT, which both use the adapter.
		setListView(actualListView, mListItems);
		actualListView.setFastScrollEnabled(true);

		comStyles.styleList(this, actualListView);

		setEmptyView();
		
		setQuickActions();

		// On restore, the saved items are put back into the adapter, and the spinner is rebuilt
		// from the list that is still empty at this point. The saved location strings are then
		// added to its adapter. The ViewSwitcher moves to its next child without a new load being
		// started.
		if (savedInstanceState != null) {
			mListItems = savedInstanceState.getParcelableArrayList("movies");

			if (mListItems != null) {
				for (TMovie m : mListItems) {
					movieAdapter.add(m);
				}
			}
			movieAdapter.notifyDataSetChanged();
			setListNavigationSpinner(false);
			if ((locations = savedInstanceState
					.getParcelableArrayList("locations")) != null) {
				for (TMovieLocation loc : locations = savedInstanceState
						.getParcelableArrayList("locations")) {
					locationAdapter.add(loc.getLocation());
				}
			}
			locationAdapter.notifyDataSetChanged();
			actDir = savedInstanceState.getString("actdir");
			// inCreate is still true in a freshly created activity, so the first selection event
			// the spinner delivers only clears that flag and does not start a reload.
			spinner.setSelection(locationIndex = savedInstanceState.getInt("position"));
			vs.showNext();
		} else {
			setListNavigationSpinner(true);
			execAT();
		}
	}

	public void setEmptyView() {
		View emptyView = getLayoutInflater()
				.inflate(R.layout.lay_emptyview, null);

		emptyView.setVisibility(View.GONE);
		// Already shown when empty adapter is set, so hide it.
		((ViewGroup) actualListView.getParent()).addView(emptyView);
		actualListView.setEmptyView(emptyView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Copies the adapter's items into a new ArrayList, the type that putParcelableArrayList
		// requires.
		outState.putParcelableArrayList("movies", new ArrayList<TMovie>(movieAdapter.items));
		outState.putInt("position", locationIndex);
		outState.putString("actdir", actDir);
		outState.putParcelableArrayList("locations", locations);

		super.onSaveInstanceState(outState);
	}

	public void setListView(ListView lv, List<TMovie> movies) {

		movieAdapter = new MovieAdapter(getApplicationContext(),
				R.layout.item_movielist, movies);
		lv.setAdapter(movieAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickedPosition = position;
				// Adapter items are read at position minus one; for example, a tap at position 3
				// reads item 2. Type 0 entries open the quick actions, type 1 entries are
				// navigated into, and other types are ignored.
				if (movieAdapter.getItem(clickedPosition - 1).getType() == 0) {
					quickAction.show(view);
				} else if (movieAdapter.getItem(clickedPosition - 1).getType() == 1) {
					actDir = movieAdapter.getItem(clickedPosition - 1).getFullPath();
					if (movieAdapter.getItem(clickedPosition - 1).getName().equals(".")
							|| movieAdapter.getItem(clickedPosition - 1).getName()
									.equals("..")) {
						String path = movieAdapter.getItem(clickedPosition - 1).getFullPath();

						// Requires locationIndex to be a valid index into locations.
						int cut = locations.get(locationIndex).getLocation().split("/").length
								- path.split("/").length;

						if (cut == -1 || cut == 0) {
							int index = path.lastIndexOf('/');
							path = path.substring(0, index);
						} else if (cut == -2) {
							int index = path.lastIndexOf('/');
							path = path.substring(0, index);
							index = path.lastIndexOf('/');
							path = path.substring(0, index);
						}

						actDir = path;
					}
					// Reloads the list using the actDir set above.
					execAT();
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				// Marks the row as selected and returns false, leaving the long press unconsumed.
				return false;
			}
		});

	}

	/**
	 * If a task is already registered under "getmoviestask", it is re-attached to this activity's
	 * current objects instead of a second load being started. A new task is created and executed
	 * only when the registry returns null. Any exception is printed and otherwise swallowed.
	 */
	public void execAT() {
		try {
			GetMoviesTask gmt = ((GetMoviesTask) tiMote
					.getTask("getmoviestask"));
			
			if (gmt == null) {
				gmt = new GetMoviesTask(vs, movieAdapter, mPullRefreshListView,
						locationAdapter, locations, this, locationIndex, spinner, actDir);
				tiMote.addTask("getmoviestask", gmt);
				gmt.execute();
			} else { // Reattach Objects to Task if Task is already running
				gmt.attach(vs, movieAdapter, mPullRefreshListView,
						locationAdapter, locations, this, locationIndex, spinner, actDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setQuickActions() {
		// The listener below switches on the item's menu position, not on these action ids. With
		// gui 0 or 2 the order is info, stream, IMDb, play, delete, which is positions 0 to 4.
		// With any other gui value only the first three are added, so positions 3 and 4 never
		// occur.
		ActionItem info = new ActionItem(1, getString(R.string.txt_info),
				getResources().getDrawable(R.drawable.tm_info_ssmall));
		ActionItem stream = new ActionItem(2,
				getString(R.string.txt_streammovie), getResources().getDrawable(
						R.drawable.tm_play_ssmall));
		ActionItem play = new ActionItem(3, getString(R.string.txt_playmovie),
				getResources()
						.getDrawable(R.drawable.tm_monitor_ssmall));
		ActionItem imdbinfos = new ActionItem(4, getString(R.string.txt_imdb),
				getResources().getDrawable(R.drawable.tm_globe_ssmall));
		ActionItem delete = new ActionItem(5,
				getString(R.string.txt_deletemovie), getResources()
						.getDrawable(R.drawable.tm_delete_ssmall));

		quickAction = new QuickAction(this, QuickAction.VERTICAL);

		quickAction.addActionItem(info);
		quickAction.addActionItem(stream);
		quickAction.addActionItem(imdbinfos);
		if (tiMote.getProfileHandlerInstance().getActProfile().gui == 0
				|| tiMote.getProfileHandlerInstance().getActProfile().gui == 2) {
			quickAction.addActionItem(play);
			quickAction.addActionItem(delete);
		}

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						switch (pos) {
						case 0:
							// Expands the info only for entries whose getClose is false;
							// notifyDataSetChanged then redraws the list.
							if (!movieAdapter.getItem(clickedPosition - 1).getClose()) {
								movieAdapter.getItem(clickedPosition - 1).setExpanded(
										true);
							}
							movieAdapter.notifyDataSetChanged();
							break;
						case 1:
							startActivity(ConManager.getConInterface()
									.getFileIntent(
											movieAdapter.getItem(clickedPosition - 1)
													.getM3U(),
											getApplicationContext()));
							break;
						case 2:

							try {
								startActivity(ConManager.getConInterface()
										.imdbIntent(
												movieAdapter.getItem(clickedPosition - 1)
														.getName()));
							} catch (ActivityNotFoundException e) {
								// Falls back to the web intent when no installed activity handles
								// the intent from the connection interface.
								startActivity(IntentFactory.getIMDBIWeb(movieAdapter
										.getItem(clickedPosition - 1).getName()));
							}
							break;
						case 3:
							ConManager.getConInterface().webPlay(
									movieAdapter.getItem(clickedPosition - 1).getM3U(),
									false, null);
							break;
						case 4:
							// With safe delete on, the choice goes to a yes/no dialog. Otherwise
							// the movie is deleted at once and the list is reloaded to show the
							// change.
							if (safeDelete) {
								DialogFactory.showYesNoDialog(ctx,
										movieAdapter.getItem(clickedPosition - 1).getM3U());
							} else {
								ConManager
										.getConInterface()
										.deleteMovie(
												movieAdapter.getItem(clickedPosition - 1)
														.getM3U());
								execAT();
							}
							break;
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button in the action bar finishes the activity.
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	public ArrayList<TMovieLocation> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<TMovieLocation> locations) {
		this.locations = locations;
	}
	
	/**
	 * Belongs to this instance and becomes false after the first selection event. Later spinner
	 * rebuilds do not reset it, so their first selection triggers a load.
	 */
	private Boolean inCreate = true;

	/**
	 * Builds a new location adapter from the current locations and a new spinner, then places the
	 * spinner right-aligned in the action bar's custom view. Each call replaces the
	 * locationAdapter and spinner fields.
	 */
	private void setListNavigationSpinner(Boolean start) {

		Context context = ab.getThemedContext();
		// Populate the location spinner
		ArrayList<String> paths = new ArrayList<String>();
		if (locations != null) {
			for (TMovieLocation loc : locations) {
				paths.add(loc.getLocation());
			}
		}

		locationAdapter = new ArrayAdapter<String>(context,
				R.layout.sherlock_spinner_item, paths);

		spinner = new com.actionbarsherlock.internal.widget.IcsSpinner(this,
				null, R.attr.actionDropDownStyle);

		locationAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		spinner.setAdapter(locationAdapter);

		spinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					com.actionbarsherlock.internal.widget.IcsAdapterView<?> parent,
					View view, int position, long id) {
				// The first selection is fired while the spinner is set up
				if (!inCreate) {
					// Selecting a location stores its index, sets actDir to that location's path,
					// and reloads from there.
					locationIndex = position;
					actDir = locationAdapter.getItem(position);
					execAT();
				} else {
					inCreate = false;
				}
			}

			@Override
			public void onNothingSelected(
					com.actionbarsherlock.internal.widget.IcsAdapterView<?> parent) {
			}

		});

		com.actionbarsherlock.internal.widget.IcsLinearLayout listNavLayout = (com.actionbarsherlock.internal.widget.IcsLinearLayout) getLayoutInflater()
				.inflate(R.layout.abs__action_bar_tab_bar_view, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		listNavLayout.addView(spinner, params);
		listNavLayout.setGravity(Gravity.RIGHT);
		ab.setCustomView(listNavLayout, new ActionBar.LayoutParams(
				Gravity.RIGHT));
		ab.setDisplayShowCustomEnabled(true);

	}
}
