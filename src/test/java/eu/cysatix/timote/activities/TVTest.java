/*
 * Robolectric tests for the TV activity's pager: the bouquet list, a bouquet's channels and a
 * single channel's EPG page. They are driven by row taps, quick-action popups, long presses and
 * pull-to-refresh on Titan, Enigma2, Neutrino and legacy Neutrino profiles. open activates a
 * profile against the receiver r, builds TV, keeps its controller in c for recreation, teardown
 * and started(), then settles. The row helpers shift positions by one because list position 0 is
 * the pull-to-refresh header. Tests change the receiver's data inside synchronized (r.box) while
 * the app runs, and read the second receiver's state under its lock after a short sleep.
 */
package eu.cysatix.timote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.fragments.Bouquet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.Box;
import stub.Receiver;

/** TV, a channel's quick actions, TV/radio, the current program and single EPG entries, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TVTest {
	/**
	 * Started in the field initializer, so each test instance gets its own receiver, which stop()
	 * ends after the test.
	 */
	Receiver r = Stand.start();
	/**
	 * Set by open and by tests that build TV themselves, and read by started(), recreate and
	 * teardown.
	 */
	ActivityController<TV> c;

	@After
	public void stop() {
		r.stop();
	}

	TV open(int gui, boolean legacy) {
		Stand.activate(r, gui, legacy);
		c = Robolectric.buildActivity(TV.class).setup();
		Stand.settle();
		return c.get();
	}

	static ListView list(Fragment f) {
		return ((ListFragment) f).getListView();
	}

	/** A row as the list shows it; position 0 of the list is the pull-to-refresh header. */
	static View row(Fragment f, int i) {
		ListView lv = list(f);
		// Builds a fresh row view from the adapter at i + 1 instead of reading the on-screen
		// child, so rows that are not visible can be checked too.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void tap(Fragment f, int i) {
		ListView lv = list(f);
		// The header-shifted position is passed as both position and id.
		lv.performItemClick(row(f, i), i + 1, i + 1);
		Stand.settle();
	}

	/** Taps an entry of the quick-action popup that is showing. */
	static void action(int i) {
		// The showing quick-action popup is the latest popup window, and its content's children
		// are the actions in order.
		ViewGroup track = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A negative index counts from the end: with five actions, -1 picks child 4, the last.
		track.getChildAt(i < 0 ? track.getChildCount() + i : i).performClick();
		Stand.settle();
	}

	/** Pull to refresh, as the list's touch handling calls its listener when a pull is released. */
	@SuppressWarnings("unchecked")
	static void pull(Fragment f) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) f.getView().findViewById(R.id.timer_list);
		// Reflection reaches the library's private refresh listener, so the app's refresh handler
		// runs without any drag gesture.
		java.lang.reflect.Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		l.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) l.get(v)).onRefresh(v);
		Stand.settle();
	}

	/** Holds a finger on list position i past the long-press time, then lifts it. */
	static void longPress(ListView lv, int i) {
		// An adapter position becomes a child index by subtracting the first visible position, so
		// the row must be on screen.
		View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The main looper advances by the tap timeout plus the long-press timeout plus 50 ms, so
		// the long-press callback fires before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		// The up event keeps down time t, so both events belong to one gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Stand.settle();
	}

	Intent started() {
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void bouquetChannelsAndSingleEpgOnEveryGui() {
		// Each pair holds a GUI constant and a legacy flag, where 1 means legacy; only Neutrino
		// runs both ways.
		int[][] profiles = { { Stand.TITAN, 0 }, { Stand.ENIGMA2, 0 }, { Stand.NEUTRINO, 0 }, { Stand.NEUTRINO, 1 } };
		for (int[] p : profiles) {
			TV tv = open(p[0], p[1] == 1);
			// Page 0 is the bouquet list, and tapping a bouquet adds page 1 and moves the pager to
			// it.
			Fragment bouquets = tv.mAdapter.getMyItem(0);
			assertEquals("Favourites", text(row(bouquets, 0), R.id.tr_li_label));
			tap(bouquets, 0);
			Fragment bouquet = tv.mAdapter.getMyItem(1);
			assertEquals(1, tv.mPager.getCurrentItem());
			View one = row(bouquet, 0);
			assertEquals("Channel One", text(one, R.id.tm_C_Channelname));
			assertEquals("Morning Show", text(one, R.id.tm_C_Epg));
			assertTrue(text(one, R.id.tm_C_Epg_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
			int progress = ((ProgressBar) one.findViewById(R.id.tm_C_Progresbar)).getProgress();
			// The running program must show as about half done; the range of 49 to 52 allows for
			// time passing during the test.
			assertTrue(progress >= 49 && progress <= 52);
			// Neutrino's legacy interface gives the running event only
			assertEquals(p[1] == 1 ? "-" : "Crime Scene", text(one, R.id.tm_C_Epg2));
			assertEquals(4, ((Bouquet) bouquet).mListItems.size());
			tap(bouquet, 0);
			// The last quick action opens the channel's EPG as a third page and moves to it.
			action(-1);
			assertEquals(3, tv.mAdapter.getCount());
			Fragment epg = tv.mAdapter.getMyItem(2);
			assertEquals(2, tv.mPager.getCurrentItem());
			assertTrue(text(row(epg, 1), R.id.tm_sel_label2).contains("Crime Scene"));
			// The activity is torn down before the next profile, so each pass builds TV afresh.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void piconsDirectSwitchRefreshAndRotation() throws Exception {
		File picons = new File(Environment.getExternalStorageDirectory(), "timote/picons");
		picons.mkdirs();
		// The 4x4 PNG is named after the second channel's id, so only that row finds a picon;
		// try-with-resources closes the file before TV reads it.
		try (FileOutputStream out = new FileOutputStream(new File(picons, "28107-1101.png"))) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("timote_preferences_picons", true).putBoolean("timote_preferences_directswitch", true).commit();
		TV tv = open(Stand.TITAN, false);
		tap(tv.mAdapter.getMyItem(0), 0);
		Fragment bouquet = tv.mAdapter.getMyItem(1);
		ImageView own = (ImageView) row(bouquet, 1).findViewById(R.id.tm_C_Picon);
		ImageView none = (ImageView) row(bouquet, 0).findViewById(R.id.tm_C_Picon);
		// The row with a file shows the 4-pixel-wide bitmap, and the row without one falls back to
		// picon_default.
		assertEquals(4, ((BitmapDrawable) own.getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.picon_default, shadowOf(none.getDrawable()).getCreatedFromResId());
		// a long press shows the menu and zaps nothing, even with direct switch
		longPress(list(bouquet), 2);
		// List position 2 is row 1 after the header, and the box still shows the service it had
		// before the long press.
		assertEquals("28106-1101", r.box.current);
		// With direct switch on, a plain tap zaps to row 1's service straight away.
		tap(bouquet, 1);
		assertEquals("28107-1101", r.box.current);

		// The EPG page is opened through the activity's own callback, with the first channel's EPG
		// source and its name as title.
		tv.onSingleEpgSelected(((Bouquet) bouquet).mListItems.get(0).getSingleEpg(), "Channel One");
		Stand.settle();
		Fragment epg = tv.mAdapter.getMyItem(2);
		// each pull reloads, the second as the first
		for (String title : new String[] { "Breaking News", "Late Edition" }) {
			// The title changes under the box's lock, the same lock that holds back the receiver's
			// answers in rotationWhileBouquetsLoad.
			synchronized (r.box) {
				r.box.channels.get(0).events.get(0).title = title;
			}
			pull(bouquet);
			pull(epg);
			assertEquals(title, text(row(bouquet, 0), R.id.tm_C_Epg));
			assertTrue(text(row(epg, 0), R.id.tm_sel_label2).contains(title));
		}

		// After recreation the EPG page, its title and each page's data must come back as last
		// loaded, with "Late Edition" and not the first title.
		c.recreate();
		Stand.settle();
		// After recreate, c.get() returns the new TV instance; the old tv refers to the destroyed
		// one.
		tv = c.get();
		assertEquals(3, tv.mAdapter.getCount());
		assertEquals(2, tv.mPager.getCurrentItem());
		assertEquals("Channel One", tv.mAdapter.getMyTitle(2));
		assertTrue(text(row(tv.mAdapter.getMyItem(2), 0), R.id.tm_sel_label2).contains("Late Edition"));
		assertEquals("Late Edition", text(row(tv.mAdapter.getMyItem(1), 0), R.id.tm_C_Epg));
		assertEquals("Favourites", text(row(tv.mAdapter.getMyItem(0), 0), R.id.tr_li_label));
	}

	@Test
	public void rotationWhileBouquetsLoad() {
		Stand.activate(r, Stand.TITAN, false);
		synchronized (r.box) { // the stand-in answers only after the rotation
			c = Robolectric.buildActivity(TV.class).setup();
			c.recreate();
		}
		// The load started before the rotation must still fill the recreated activity's bouquet
		// list.
		Stand.settle();
		assertEquals("Favourites", text(row(c.get().mAdapter.getMyItem(0), 0), R.id.tr_li_label));
	}

	@Test
	public void quickActionsZapStreamAndBoxToBox() throws Exception {
		// A second receiver, activated as Titan, takes the box-to-box stream; finally stops it
		// even when an assertion fails.
		Receiver other = Stand.start();
		try {
			Stand.activate(other, Stand.TITAN, false);
			// Enigma2 with one other Titan box: plays there at once
			TV tv = open(Stand.ENIGMA2, false);
			tap(tv.mAdapter.getMyItem(0), 0);
			Fragment bouquet = tv.mAdapter.getMyItem(1);
			tap(bouquet, 1);
			// Action 1 zaps r to row 1's service.
			action(1);
			assertEquals("28107-1101", r.box.current);
			tap(bouquet, 1);
			// Action 2 starts a view intent whose data must equal the app's own streaming intent
			// for that channel.
			action(2);
			Intent stream = started();
			assertEquals(Intent.ACTION_VIEW, stream.getAction());
			assertEquals(eu.cysatix.timote.conn.ConManager.getConInterface().getStreamingIntent(((Bouquet) bouquet).mListItems.get(1).getStream()).getData(), stream.getData());
			tap(bouquet, 1);
			// With one other box, action 3 sends the stream straight there; the sleep gives the
			// other receiver time to get the request, which is then read under its lock.
			action(3);
			Thread.sleep(300);
			synchronized (other.box) {
				assertEquals("/http://127.0.0.1:" + r.port() + "/1:0:1:6DCB:44D:1:C00000:0:0:0:", other.box.playing);
			}
			c.pause().stop().destroy();

			// Neutrino with two: the box-to-box dialog lists them
			eu.cysatix.timote.tiMote.getProfileHandlerInstance().addProfile("", "Second", "127.0.0.1", "", "", other.port(), other.port(), false,
					false, Stand.TITAN, false, false, 21, "", "");
			// With the Second profile added there are two other boxes, so action 3 on Neutrino
			// shows a chooser instead of sending at once.
			tv = open(Stand.NEUTRINO, false);
			tap(tv.mAdapter.getMyItem(0), 0);
			bouquet = tv.mAdapter.getMyItem(1);
			tap(bouquet, 0);
			action(3);
			// dialog11 is the box chooser's fragment tag, and row 1 of its list is the added
			// Second profile.
			ListView boxes = (ListView) tv.getSupportFragmentManager().findFragmentByTag("dialog11").getView().findViewById(R.id.dlg_recp_list);
			assertEquals("Second", text(boxes.getAdapter().getView(1, null, boxes), R.id.tr_li_label));
			boxes.performItemClick(null, 1, 1);
			Thread.sleep(300);
			synchronized (other.box) {
				// Only the prefix pointing at r's port is checked here, not the full service
				// reference.
				assertTrue(other.box.playing, other.box.playing.startsWith("/http://127.0.0.1:" + r.port() + "/"));
			}
		} finally {
			other.stop();
		}
	}

	@Test
	public void tvRadioSwitchOnNeutrino() {
		TV tv = open(Stand.NEUTRINO, false);
		// The switcher starts checked; one click must set the receiver's radio flag and bring up
		// radio bouquets on page 0.
		assertTrue(tv.modeSwitcher.isChecked());
		tv.modeSwitcher.performClick();
		Stand.settle();
		assertTrue(r.box.radio);
		assertEquals("Radio Favourites", text(row(tv.mAdapter.getMyItem(0), 0), R.id.tr_li_label));
	}

	@Test
	public void currentProgramOnEveryGui() {
		int[][] profiles = { { Stand.TITAN, 0 }, { Stand.ENIGMA2, 0 }, { Stand.NEUTRINO, 0 }, { Stand.NEUTRINO, 1 } };
		for (int[] p : profiles) {
			Stand.activate(r, p[0], p[1] == 1);
			ActivityController<Main> m = Robolectric.buildActivity(Main.class).setup();
			Stand.settle();
			// makeFragmentName gives the tag of Main's first pager page; clicking its list
			// position 1 opens the current-program dialog, dialog1.
			Fragment tab = m.get().getSupportFragmentManager().findFragmentByTag(TV.makeFragmentName(R.id.main_pager, 0));
			list(tab).performItemClick(null, 1, 1);
			Stand.settle();
			View d = m.get().getSupportFragmentManager().findFragmentByTag("dialog1").getView();
			assertEquals("Channel One", text(d, R.id.dlg_actCh_Channelname));
			assertEquals("Morning Show", text(d, R.id.dlg_actCh_Epg));
			// Only a length over four characters is required, and the text goes into the failure
			// message.
			assertTrue(text(d, R.id.dlg_actCh_Channeltime), text(d, R.id.dlg_actCh_Channeltime).length() > 4);
			int progress = ((ProgressBar) d.findViewById(R.id.dlg_actCh_ChProgresbar)).getProgress();
			assertTrue(progress >= 49 && progress <= 52);
			String texts = text(d, R.id.tm_channel_title) + "|" + text(d, R.id.tm_channel_exttitle) + "|" + text(d, R.id.tm_channel_desc);
			// The three fields are joined with "|" so the description passes in whichever field it
			// is placed.
			assertTrue(texts, texts.contains("Guests, music and the weather."));
			d.findViewById(R.id.dlg_actCh_stream).performClick();
			Intent stream = shadowOf(m.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, stream.getAction());
			assertNotNull(stream.getData());
			m.pause().stop().destroy();
		}
	}

	@Test
	public void failedLoadsEndThePullAndTheCurrentProgramShowsTheError() {
		Stand.activate(r, Stand.TITAN, false);
		ActivityController<Main> m = Robolectric.buildActivity(Main.class).setup();
		Stand.settle();
		// Main is built first so its current-program tab exists, and TV is then opened on the same
		// Titan profile.
		TV tv = open(Stand.TITAN, false);
		tap(tv.mAdapter.getMyItem(0), 0);
		// With the receiver stopped, every later load fails.
		r.stop();
		// the bouquet list, then the bouquet's channels
		for (int i = 0; i < 2; i++) {
			// Pages 0 and 1 are pulled with TimerTest's touch gesture, and the refresh indicator
			// must stop even though the load failed.
			PullToRefreshListView v = (PullToRefreshListView) tv.mAdapter.getMyItem(i).getView().findViewById(R.id.timer_list);
			TimerTest.pull(v);
			assertFalse(v.isRefreshing());
		}
		// Resetting toasts makes the latest toast the one caused by this click.
		ShadowToast.reset();
		list(m.get().getSupportFragmentManager().findFragmentByTag(TV.makeFragmentName(R.id.main_pager, 0))).performItemClick(null, 1, 1);
		Stand.settle();
		View d = m.get().getSupportFragmentManager().findFragmentByTag("dialog1").getView();
		assertEquals(m.get().getString(R.string.txt_checkyourconnection), ShadowToast.getTextOfLatestToast());
		// The EPG progress indicator must be hidden once the load has failed.
		assertFalse(d.findViewById(R.id.dlg_actCh_epg_progress).isShown());
	}

	@Test
	public void singleEpgEntryOnEveryGui() {
		int[][] profiles = { { Stand.TITAN, 0 }, { Stand.ENIGMA2, 0 }, { Stand.NEUTRINO, 0 }, { Stand.NEUTRINO, 1 } };
		for (int[] p : profiles) {
			TV tv = open(p[0], p[1] == 1);
			tap(tv.mAdapter.getMyItem(0), 0);
			// Opens the first bouquet, then its first channel's actions, and the last action adds
			// the EPG page.
			tap(tv.mAdapter.getMyItem(1), 0);
			action(-1);
			Fragment epg = tv.mAdapter.getMyItem(2);
			// Row 1 is the Crime Scene entry, and action 0 makes a row with a description appear.
			tap(epg, 1);
			action(0);
			View info = null;
			// The expanded row is found among the on-screen children by having tm_sel_desc and the
			// title; the last match wins.
			for (int k = 0; k < list(epg).getChildCount(); k++)
				if (list(epg).getChildAt(k).findViewById(R.id.tm_sel_desc) != null && text(list(epg).getChildAt(k), R.id.tm_sel_label2).contains("Crime Scene"))
					info = list(epg).getChildAt(k);
			assertEquals("A case on the harbour.", text(info, R.id.tm_sel_desc));
			tap(epg, 1);
			action(3);
			// Action 3 gives an imdb search URI with the title percent-encoded, so the space
			// becomes %20.
			assertEquals("imdb:///find?q=Crime%20Scene", started().getDataString());
			tap(epg, 1);
			action(4);
			// Action 4 wraps the share intent in a chooser, so the text is read from the inner
			// EXTRA_INTENT.
			String shared = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(shared, shared.contains("Crime Scene - Detective series"));
			// The timer count before action 1 gives the index where the new timer must appear.
			int timers = r.box.timers.size();
			tap(epg, 1);
			action(1);
			// On Titan action 1 opens the timer dialog, dialog7, filled with program and channel;
			// the other GUIs add the timer either after a folder choice or at once.
			if (p[0] == Stand.TITAN) {
				View dialog = tv.getSupportFragmentManager().findFragmentByTag("dialog7").getView();
				assertEquals("Crime Scene", text(dialog, R.id.dlg_ted_program));
				assertEquals("Channel One", text(dialog, R.id.dlg_ted_channel_button));
			} else {
				// legacy Neutrino names no recording folders: the timer goes at once
				if (p[1] == 0) {
					// dialog6 lists recording folders, and row 1 is the one picked.
					ListView paths = (ListView) tv.getSupportFragmentManager().findFragmentByTag("dialog6").getView().findViewById(R.id.dlg_recp_list);
					assertEquals("/media/usb/movie", text(paths.getAdapter().getView(1, null, paths), R.id.tr_li_label));
					paths.performItemClick(null, 1, 1);
					Stand.settle();
				}
				synchronized (r.box) {
					assertEquals(timers + 1, r.box.timers.size());
					Box.Timer t = r.box.timers.get(timers);
					assertEquals("28106-1101 Crime Scene", t.channel + " " + t.name);
					// The stored location is the picked folder, or null on legacy Neutrino.
					assertEquals(p[1] == 0 ? "/media/usb/movie" : null, t.location);
				}
			}
			c.pause().stop().destroy();
		}
	}
}
