package eu.cysatix.timote.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Box;
import stub.Receiver;

/** EPG search and the quick actions on its results, on each GUI against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EpgSearchTest {
	/**
	 * Each pair is a GUI and a legacy flag; 1 makes the profile legacy, which only the second
	 * Neutrino round does.
	 */
	static final int[][] GUIS = { { Stand.TITAN, 0 }, { Stand.ENIGMA2, 0 }, { Stand.NEUTRINO, 0 }, { Stand.NEUTRINO, 1 } };

	/** The shown rows: time, title, channel, then the expanded title and description. */
	static String rows(ListView lv) {
		String s = "";
		// Only rows that have been laid out are children of the list, so rows off screen are not
		// read.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			s += text(v, R.id.tm_sel_label1) + "|" + text(v, R.id.tm_sel_label2).trim() + "|" + text(v, R.id.tm_sel_label3) + "|" + text(v, R.id.tm_sel_title) + "|"
					+ text(v, R.id.tm_sel_desc) + "\n";
		}
		return s;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void settle() {
		Stand.settle();
		// Advancing the main looper's clock by a second also runs messages posted with a delay,
		// and the second settle lets the work they start finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Stand.settle();
	}

	/** Taps a row, then the quick action at index item. */
	static void action(ListView lv, int pos, int item) {
		// The list only holds views for visible rows, so the child index is the position minus the
		// first visible position.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		settle();
	}

	@Test
	public void searchFindsEventsOfAllChannelsAndActsOnThem() {
		for (int[] gui : GUIS) {
			Receiver r = Stand.start();
			Box.Event news = r.box.channel("28201-1073").events.get(0);
			Stand.activate(r, gui[0], gui[1] == 1);
			EpgSearch a = Robolectric.buildActivity(EpgSearch.class).setup().get();
			a.findViewById(R.id.epgs_button).performClick();
			// An empty search box only shows a toast.
			assertEquals(a.getString(R.string.txt_enter_smth), ShadowToast.getTextOfLatestToast());

			((EditText) a.findViewById(R.id.epgs_SearchBox)).setText("news");
			a.findViewById(R.id.epgs_button).performClick();
			settle();
			ListView lv = (ListView) a.findViewById(R.id.list_epg_search);
			String rows = rows(lv);
			// legacy Neutrino searches the running events only
			assertTrue(rows, rows.endsWith("|News|News 24||\n"));
			// Only the non-legacy rounds also find events beyond the running ones.
			if (gui[1] == 0)
				assertTrue(rows, rows.contains("|Late News|Channel One|") && rows.contains("|Sports News|Sports Live|"));
			int last = lv.getAdapter().getCount() - 1;

			action(lv, last, 0);
			assertTrue(rows(lv), rows(lv).contains("|News|News 24|News|News from around the world.\n"));

			int timers = r.box.timers.size();
			action(lv, last, 1);
			// Titan opens the timer dialog, and the non-legacy Enigma2 and Neutrino rounds open
			// the location chooser. In the legacy Neutrino round the timer is sent with no dialog.
			if (gui[0] == Stand.TITAN) {
				// the timer dialog, filled from the event
				View d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog7")).getView();
				assertEquals("News 24", text(d, R.id.dlg_ted_channel_button));
				d.findViewById(R.id.dlg_ted_send).performClick();
			} else if (gui[1] == 0) {
				// more than one recording location: the location chooser sends the timer
				ListView l = (ListView) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog6")).getView().findViewById(R.id.dlg_recp_list);
				// Picks the second location, the one the location check below expects.
				l.performItemClick(null, 1, 1);
			}
			assertEquals("Done.", ShadowToast.getTextOfLatestToast());
			assertEquals(timers + 1, r.box.timers.size());
			Box.Timer t = r.box.timers.get(timers);
			assertEquals("News", t.name);
			assertEquals("28201-1073", t.channel);
			assertEquals(news.begin, t.begin);
			if (gui[0] != Stand.TITAN && gui[1] == 0)
				assertEquals("/media/usb/movie", t.location);

			action(lv, last, 2);
			assertEquals("imdb:///find?q=News", shadowOf(a).getNextStartedActivity().getDataString());
			action(lv, last, 3);
			// The share action starts a chooser, whose EXTRA_INTENT carries the actual sharing
			// intent.
			Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			String shared = share.getStringExtra(Intent.EXTRA_TEXT);
			// The legacy round shares no description.
			assertTrue(shared, shared.contains(" - News 24 - News") && (gui[1] == 1 || shared.endsWith(" - News from around the world.")));
			r.stop();
		}
	}
}
