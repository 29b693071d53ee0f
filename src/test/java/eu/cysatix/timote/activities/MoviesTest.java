/*
 * Tests the Movies activity reached from Main's first tab on each GUI. fromMain starts a Receiver,
 * activates a profile, taps position 2 of tab 0 and returns the intent, and open feeds that intent
 * into a Movies controller. The helpers read the list through the pull-to-refresh view's inner
 * ListView and its MovieAdapter, tap rows by name or path, and pick quick actions from the latest
 * popup window. Tests compare the listed paths and texts with r.box, then change r.box or recreate
 * the activity to check refresh, deletion and rotation.
 */
package eu.cysatix.timote.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.adapter.MovieAdapter;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.tiMote;
import stub.Box;
import stub.Receiver;

/** Movies (issue 5) on each GUI, opened from Main as a user does, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
	/**
	 * FOOTBALL lies at the recording root and CRIME inside the Series folder, which tells the
	 * tests which folder is listed.
	 */
	static final String HDD = "/media/hdd/movie", FOOTBALL = HDD + "/Football.ts", CRIME = HDD + "/Series/Crime Scene - Part 1.ts";
	Receiver r;

	@After
	public void stop() {
		r.stop();
	}

	/** Starts a stand-in and Main with a profile of the gui, taps "Movies": the intent started, or null. */
	Intent fromMain(int gui, boolean legacy) {
		// Each call replaces the receiver; the @After stop() stops only the last one.
		if (r != null) r.stop();
		r = Stand.start();
		Stand.activate(r, gui, legacy);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Stand.settle();
		// Tab 0 is found by FragmentPagerAdapter's tag; clicking position 2 with a null view opens
		// Movies.
		ListFragment tab = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:2131558565:0");
		tab.onListItemClick(tab.getListView(), null, 2, 2);
		// Null when the tap started nothing, as for legacy Neutrino.
		return shadowOf(main).getNextStartedActivity();
	}

	ActivityController<Movies> open(int gui) {
		ActivityController<Movies> c = Robolectric.buildActivity(Movies.class, fromMain(gui, false)).setup();
		Stand.settle();
		return c;
	}

	static ListView list(Movies m) {
		return ((PullToRefreshListView) m.findViewById(R.id.tm_movies_listview)).getRefreshableView();
	}

	static MovieAdapter adapter(Movies m) {
		// The pull-to-refresh list adds header views, so the adapter is wrapped in a
		// HeaderViewListAdapter and has to be unwrapped.
		return (MovieAdapter) ((HeaderViewListAdapter) list(m).getAdapter()).getWrappedAdapter();
	}

	/** the full paths listed, ".." and folders included */
	static List<String> paths(Movies m) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < adapter(m).getCount(); i++) l.add(adapter(m).getItem(i).getFullPath());
		return l;
	}

	/** Taps the row whose name or full path is given; returns the row's view. */
	static View tap(Movies m, String name) {
		ListView lv = list(m);
		for (int i = 0; i < adapter(m).getCount(); i++) {
			TMovie t = adapter(m).getItem(i);
			if (t.getName().equals(name) || name.equals(t.getFullPath())) {
				// Adapter index plus the header count gives the list position; subtracting the
				// first visible position gives the child index. The row view is returned so
				// callers can read texts the action changed in it.
				int p = i + lv.getHeaderViewsCount();
				View v = lv.getChildAt(p - lv.getFirstVisiblePosition());
				lv.performItemClick(v, p, p);
				Stand.settle();
				return v;
			}
		}
		throw new AssertionError(name + " not in " + paths(m));
	}

	static IcsSpinner spinner(Movies m) {
		return (IcsSpinner) ((ViewGroup) m.getSupportActionBar().getCustomView()).getChildAt(0);
	}

	static String free(Movies m) {
		return ((TextView) m.findViewById(R.id.tm_movies_freespace)).getText().toString();
	}

	/** Taps the quick action with the given title on the row of the movie; returns the row. */
	static View action(Movies m, String movie, int title) {
		View row = tap(m, movie);
		// Quick actions appear in the most recent popup window, whose content children are
		// TextViews matched by their title text.
		ViewGroup track = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < track.getChildCount(); i++)
			if (((TextView) track.getChildAt(i)).getText().equals(m.getString(title))) {
				track.getChildAt(i).performClick();
				Stand.settle();
				return row;
			}
		throw new AssertionError("no action " + m.getString(title));
	}

	/** A finger pulls the list down and lets go. */
	static void pull(Movies m) {
		View v = m.findViewById(R.id.tm_movies_listview);
		long t = SystemClock.uptimeMillis();
		// Down at y = 10, moves in steps of 40 to 640, then up at 640: a 630 px drag. All events
		// share time t.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 40)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
		Stand.settle();
	}

	static void safeDelete(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("timote_preferences_safedelete", on).commit();
	}

	@Test
	public void locationsFoldersAndFreeSpace() {
		for (int gui : new int[] { Stand.TITAN, Stand.ENIGMA2, Stand.NEUTRINO }) {
			Movies m = open(gui).get();
			IcsSpinner s = spinner(m);
			// Titan names only its recording path
			assertEquals(gui == Stand.TITAN ? 1 : 2, s.getAdapter().getCount());
			assertEquals(HDD, s.getAdapter().getItem(0));
			assertTrue(paths(m).contains(FOOTBALL));
			String hdd = free(m);
			// The text must hold 465 or 500 with a decimal part, then an optional space and G, for
			// example "465.7G". The GUI number is in the failure message.
			assertTrue(gui + " " + hdd, hdd.matches(".*(465|500)\\.\\d+ ?G.*"));
			tap(m, "Series");
			assertTrue(paths(m).contains(CRIME));
			assertFalse(paths(m).contains(FOOTBALL));
			tap(m, "..");
			assertTrue(paths(m).contains(FOOTBALL));
			if (gui != Stand.TITAN) {
				// The second location does not contain FOOTBALL.
				s.setSelection(1);
				Stand.settle();
				assertFalse(paths(m).contains(FOOTBALL));
			}
			if (gui == Stand.NEUTRINO) // the others tell the first disk's space
				assertEquals("1.8G / 29.8G", free(m));
		}
		// With a legacy Neutrino profile Movies is not started, and the not-supported toast shows
		// instead.
		assertNull(fromMain(Stand.NEUTRINO, true));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_not_sup_by_gui), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quickActions() {
		for (int gui : new int[] { Stand.TITAN, Stand.ENIGMA2 }) {
			// Safe delete is on only for Titan, so only Titan asks yes or no before deleting.
			safeDelete(gui == Stand.TITAN);
			Movies m = open(gui).get();
			Box.Movie football = r.box.movie(FOOTBALL);
			View row = action(m, FOOTBALL, R.string.txt_info);
			assertTrue(((TextView) row.findViewById(R.id.tm_movie_title)).getText().toString().contains(football.description));
			assertEquals(football.longDesc, ((TextView) row.findViewById(R.id.tm_movie_description)).getText().toString());
			action(m, FOOTBALL, R.string.txt_streammovie);
			String url = shadowOf(m).getNextStartedActivity().getDataString();
			// The stream URL must point at the receiver's HTTP port and end with the movie's path.
			assertTrue(url, url.startsWith("http://127.0.0.1:" + r.port() + "/") && url.endsWith(FOOTBALL));
			action(m, FOOTBALL, R.string.txt_playmovie);
			assertEquals(FOOTBALL, r.box.playing);
			action(m, FOOTBALL, R.string.txt_imdb);
			assertTrue(shadowOf(m).getNextStartedActivity().getDataString().startsWith("imdb:///find?q=Football"));
			action(m, FOOTBALL, R.string.txt_deletemovie);
			if (gui == Stand.TITAN) { // safe delete: "no", then "yes"
				// Closing the dialog counts as "no" and the movie stays; send counts as "yes".
				yesNo(m).findViewById(R.id.dlg_msg_close).performClick();
				assertNotNull(r.box.movie(FOOTBALL));
				action(m, FOOTBALL, R.string.txt_deletemovie);
				yesNo(m).findViewById(R.id.dlg_msg_send).performClick();
				Stand.settle();
			}
			// On both GUIs the movie must be gone from r.box and from the list.
			assertNull(r.box.movie(FOOTBALL));
			assertFalse(paths(m).contains(FOOTBALL));
		}
	}

	static View yesNo(Movies m) {
		// The delete confirmation is the dialog tagged "dialog10".
		return ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("dialog10")).getView();
	}

	@Test
	public void neutrinoInfoAndFtpStream() {
		Movies m = open(Stand.NEUTRINO).get();
		// FTP links are switched on after opening, and the stream action must already use them.
		tiMote.getProfileHandlerInstance().getActProfile().bFTPLinks = true;
		String nature = HDD + "/Nature Documentary.ts";
		View row = action(m, nature, R.string.txt_info);
		assertEquals("Nature Documentary", ((TextView) row.findViewById(R.id.tm_movie_title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.tm_movie_cover)).getDrawable());
		action(m, nature, R.string.txt_streammovie);
		assertEquals("ftp://127.0.0.1:21" + nature, shadowOf(m).getNextStartedActivity().getDataString());
		// no play or delete on Neutrino
		assertEquals(3, ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildCount());
	}

	@Test
	public void refreshAndRotate() {
		// The controller is kept so the activity can be recreated as on rotation and checked
		// again.
		ActivityController<Movies> c = open(Stand.ENIGMA2);
		tap(c.get(), "Series");
		c.recreate();
		Stand.settle();
		assertTrue(paths(c.get()).contains(CRIME));
		assertEquals(2, spinner(c.get()).getAdapter().getCount());
		synchronized (r.box) {
			// CRIME is removed under the lock; the pull must refresh the list, leaving only "..".
			r.box.movies.remove(r.box.movie(CRIME));
		}
		pull(c.get());
		assertEquals(1, paths(c.get()).size()); // ".." stays
		c.recreate();
		Stand.settle();
		assertEquals(1, paths(c.get()).size());
		// the second location, turned twice
		spinner(c.get()).setSelection(1);
		Stand.settle();
		// Recreating twice checks that the chosen location survives more than one round; that
		// location lists nothing.
		c.recreate().recreate();
		Stand.settle();
		assertEquals(1, spinner(c.get()).getSelectedItemPosition());
		assertTrue(paths(c.get()).isEmpty());
	}
}
