/*
 * Robolectric tests for the Timer activity on the four GUI setups in GUIS: listing timers and
 * reloading them by a pull gesture, and editing one in the timer dialog with its date, time,
 * channel, location, after-event and repeat choosers. They also cover failed refreshes, a receiver
 * without locations, a rejected end date and deletion. Most tests start their own Receiver for
 * each GUI, open Timer with open, and check both the rows the list shows and the timers the box
 * holds afterwards. Dialogs are found by fragment tag: dialog7 is the timer dialog, dialog9 and
 * dialog8 the date and time pickers, dialog5 the repeat chooser and dialog2 the channel chooser.
 */
package eu.cysatix.timote.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.Box;
import stub.Receiver;

/** The timer screen, its quick actions and the timer dialog with its choosers, on each GUI against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/**
	 * Pairs of a GUI constant and a legacy flag, where 1 means legacy; Neutrino appears both ways.
	 */
	static final int[][] GUIS = { { Stand.TITAN, 0 }, { Stand.ENIGMA2, 0 }, { Stand.NEUTRINO, 0 }, { Stand.NEUTRINO, 1 } };

	static Timer open(Receiver r, int[] gui) {
		Stand.activate(r, gui[0], gui[1] == 1);
		Timer a = Robolectric.buildActivity(Timer.class).setup().get();
		Stand.settle();
		return a;
	}

	static ListFragment page(Timer a, int page) {
		// Each pager page is found by the switcher tag with its page index appended.
		return (ListFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:2131558632:" + page);
	}

	/** The rows' texts, one line a timer (the list has a header and a footer row). */
	static String rows(ListView lv) {
		String s = "";
		// The loop starts at 1 and stops before the last index, which skips the header and the
		// footer; a count of 3 reads only row 1.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			s += text(v, R.id.li_timer_info) + "|" + text(v, R.id.li_timer_status) + "|" + text(v, R.id.li_timer_time) + "|" + text(v, R.id.li_timer_type) + "\n";
		}
		return s;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a row, then the quick action at index item. */
	static void action(ListView lv, int pos, int item) {
		// Clicks the on-screen child for pos, so the row must be visible, then clicks the popup
		// child at index item.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		Stand.settle();
	}

	static DialogFragment dialog(Timer a, String tag) {
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static void click(View d, int id) {
		d.findViewById(id).performClick();
		Stand.settle();
	}

	/** Picks a date with the date picker behind the button, then a time with the time picker. */
	static void pick(Timer a, View d, int dateButton, int timeButton, int y, int m, int day, int h, int min) {
		click(d, dateButton);
		// updateDate takes a zero-based month, so 0 means January.
		DatePickerDialog dp = (DatePickerDialog) dialog(a, "dialog9").getDialog();
		dp.updateDate(y, m, day);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(d, timeButton);
		TimePickerDialog tp = (TimePickerDialog) dialog(a, "dialog8").getDialog();
		tp.updateTime(h, min);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Pulls the list down as a finger would, far enough to refresh. */
	static void pull(View v) {
		// Down at y 100, then moves in 40 px steps to 400 px lower, then up at y 500, as one drag.
		for (int y = 0; y <= 400; y += 40)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 100 + y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 500, 0));
		Stand.settle();
	}

	static String hhmm(long t) {
		// Timer times are in seconds, so they are multiplied by 1000 before formatting in the
		// default time zone.
		return new SimpleDateFormat("HH:mm").format(new Date(t * 1000));
	}

	@Test
	public void listsTimersAndReloadsOnPull() {
		for (int[] gui : GUIS) {
			Receiver r = Stand.start();
			Box.Timer t = r.box.timers.get(0);
			Timer a = open(r, gui);
			ListView lv = page(a, 0).getListView();
			String rows = rows(lv);
			// The first timer's begin and end must appear as HH:mm - HH:mm.
			assertTrue(rows, rows.contains(hhmm(t.begin) + " - " + hhmm(t.end)) && rows.contains("Channel One") && rows.contains("Channel Two")
					&& rows.contains("Record - Once"));
			// Non-legacy setups also show the program name and a waiting status, and the status is
			// compared in lower case.
			if (gui[1] == 0)
				assertTrue(rows, rows.contains("Crime Scene") && rows.toLowerCase().contains("|waiting|"));
			// Only Titan has a second page, starting with the finished timer; elsewhere the pager
			// has a single page.
			if (gui[0] == Stand.TITAN)
				assertTrue(rows(page(a, 1).getListView()), rows(page(a, 1).getListView()).startsWith("Football (Sports Live)|Done|"));
			else
				assertEquals(1, a.mAdapter.getCount());

			synchronized (r.box) {
				// Removing the second timer from the box must make the pull drop Channel Two,
				// leaving header, one row and footer, a count of 3.
				r.box.timers.remove(1);
			}
			pull(page(a, 0).getView().findViewById(R.id.timer_list));
			assertFalse(rows(lv).contains("Channel Two"));
			assertEquals(3, lv.getAdapter().getCount());
			r.stop();
		}
	}

	@Test
	public void editsTimerInTheDialog() throws Exception {
		// The expected end in epoch seconds, parsed in the default time zone.
		long end = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("05-01-2030 09:05").getTime() / 1000;
		for (int[] gui : GUIS) {
			Receiver r = Stand.start();
			Box.Timer t = r.box.timers.get(0);
			// Giving the timer a location lets the non-Titan, non-legacy setups preselect it in
			// the spinner.
			t.location = "/media/usb/movie";
			Timer a = open(r, gui);
			ListView lv = page(a, 0).getListView();
			action(lv, 1, 0);
			View d = dialog(a, "dialog7").getView();
			// Only Enigma2 lets the channel change, and legacy Neutrino locks the program name.
			assertEquals(gui[0] == Stand.ENIGMA2, d.findViewById(R.id.dlg_ted_channel_button).isEnabled());
			assertEquals(gui[1] == 0, d.findViewById(R.id.dlg_ted_program).isEnabled());
			IcsSpinner location = (IcsSpinner) d.findViewById(R.id.dlg_ted_spinner2), after = (IcsSpinner) d.findViewById(R.id.dlg_ted_spafterevent);
			if (gui[0] != Stand.TITAN && gui[1] == 0)
				assertEquals("/media/usb/movie", location.getSelectedItem());
			// The location row is hidden on legacy Neutrino, and the after-event row on both
			// Neutrino setups.
			assertEquals(gui[1] == 1 ? View.GONE : View.VISIBLE, d.findViewById(R.id.dlg_ted_location).getVisibility());
			assertEquals(gui[0] == Stand.NEUTRINO ? View.GONE : View.VISIBLE, d.findViewById(R.id.dlg_ted_lafterevent).getVisibility());

			((TextView) d.findViewById(R.id.dlg_ted_program)).setText("Peak Rescue");
			if (gui[0] == Stand.ENIGMA2) {
				// channel chooser: the bouquet "News", then its first channel
				click(d, R.id.dlg_ted_channel_button);
				ListView cl = (ListView) dialog(a, "dialog2").getView().findViewById(R.id.dlg_chch_list);
				// Row 1 of the channel chooser is the News bouquet; clicking it refills the list,
				// and row 0 is then News 24.
				cl.performItemClick(null, 1, 1);
				Stand.settle();
				cl.performItemClick(null, 0, 0);
				assertEquals("News 24", ((TextView) d.findViewById(R.id.dlg_ted_channel_button)).getText().toString());
				// Location 0 comes back from the box as /media/hdd/movie on Enigma2.
				location.setSelection(0);
			}
			if (gui[0] != Stand.NEUTRINO)
				after.setSelection(1);
			// 2030, month 0, day 5, 09:05 is 5 January 2030 at 09:05, the value parsed into end.
			pick(a, d, R.id.dlg_ted_date_to, R.id.dlg_ted_time_to, 2030, 0, 5, 9, 5);
			assertEquals("05-01-2030 09:05", text(d, R.id.dlg_ted_date_to) + " " + text(d, R.id.dlg_ted_time_to));
			if (gui[0] == Stand.NEUTRINO) {
				// a mode is a whole value: the third (3) opens again alone
				for (int k = 0; k < 2; k++) {
					// The first pass ticks row 2 and sends; the second reopens, checks that only
					// row 2 is ticked, and closes.
					click(d, R.id.dlg_ted_repeat);
					ListView ml = (ListView) dialog(a, "dialog5").getView().findViewById(R.id.dlg_msl_lv);
					if (k == 0)
						ml.performItemClick(ml.getAdapter().getView(2, null, ml), 2, 2);
					else
						for (int i = 0; i < 5; i++)
							assertEquals(i == 2, ml.getAdapter().getItem(i));
					click(dialog(a, "dialog5").getView(), k == 0 ? R.id.dlg_msl_send : R.id.dlg_msl_close);
				}
			}
			// repeat chooser: the 7th row, Sunday on Titan and Enigma2, Monday on Neutrino (after its five modes and "weekdays")
			click(d, R.id.dlg_ted_repeat);
			View rc = dialog(a, "dialog5").getView();
			ListView rl = (ListView) rc.findViewById(R.id.dlg_msl_lv);
			// Row 6 is chosen and sent, and the box must then store repeat 64 on Titan and Enigma2
			// and 1 on Neutrino.
			rl.performItemClick(rl.getAdapter().getView(6, null, rl), 6, 6);
			rc.findViewById(R.id.dlg_msl_send).performClick();
			click(d, R.id.dlg_ted_send);

			// Sending shows the "Done." toast, and the box's copy of the timer is read again by
			// id.
			assertEquals("Done.", ShadowToast.getTextOfLatestToast());
			t = r.box.timer(t.id);
			assertEquals(end, t.end);
			assertEquals(gui[0] == Stand.NEUTRINO ? 1 : 64, t.repeat);
			if (gui[1] == 0)
				assertEquals("Peak Rescue", t.name);
			// Enigma2 carries the News 24 service chosen above, and the others keep the timer's
			// channel.
			assertEquals(gui[0] == Stand.ENIGMA2 ? "28201-1073" : "28106-1101", t.channel);
			if (gui[0] != Stand.TITAN)
				assertEquals(gui[0] == Stand.ENIGMA2 ? "/media/hdd/movie" : "/media/usb/movie", t.location);
			if (gui[0] != Stand.NEUTRINO)
				assertEquals(1, t.afterEvent);
			String rows = rows(lv);
			// The row shows the new end and the repeat day at the end of its line.
			assertTrue(rows, rows.contains(" - 09:05") && rows.contains(gui[0] == Stand.NEUTRINO ? "Record - Mon\n" : "Record - Sun\n"));
			r.stop();
		}
	}

	@Test
	public void failedPullEndsTheRefreshAndTheTimersStayEditable() {
		Receiver r = Stand.start();
		Timer a = open(r, GUIS[0]);
		PullToRefreshListView v = (PullToRefreshListView) page(a, 0).getView().findViewById(R.id.timer_list);
		// The receiver stops after the list loaded, so the rows stay on screen while the pull
		// fails.
		r.stop();
		pull(v);
		assertFalse(v.isRefreshing());
		action(page(a, 0).getListView(), 1, 0);
		// The row loaded earlier still opens the dialog with its program name.
		assertTrue(text(dialog(a, "dialog7").getView(), R.id.dlg_ted_program).startsWith("Crime Scene"));
	}

	@Test
	public void timerDialogOnAReceiverWithoutLocations() {
		Receiver r = Stand.start();
		// With the locations cleared, the Enigma2 location spinner must have no entries.
		r.box.locations.clear();
		Timer a = open(r, GUIS[1]);
		action(page(a, 0).getListView(), 1, 0);
		assertEquals(0, ((IcsSpinner) dialog(a, "dialog7").getView().findViewById(R.id.dlg_ted_spinner2)).getCount());
		r.stop();
	}

	@Test
	public void badEndGivesToastAndSendsNothing() {
		Receiver r = Stand.start();
		Box.Timer t = r.box.timers.get(0);
		long end = t.end;
		Stand.activate(r, Stand.TITAN, false);
		ActivityController<Timer> c = Robolectric.buildActivity(Timer.class).setup();
		Stand.settle();
		action(page(c.get(), 0).getListView(), 1, 0);
		// The date picker opens, and the activity is recreated while it is showing.
		click(dialog(c.get(), "dialog7").getView(), R.id.dlg_ted_date_to);
		// the date picker lives on through a rotation and still sets the date
		c.recreate();
		Stand.settle();
		Timer a = c.get();
		View d = dialog(a, "dialog7").getView();
		// dialog9 is looked up on the recreated activity, and its date must reach the recreated
		// timer dialog's button.
		DatePickerDialog dp = (DatePickerDialog) dialog(a, "dialog9").getDialog();
		dp.updateDate(2020, 0, 1);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.settle();
		assertEquals("01-01-2020", text(d, R.id.dlg_ted_date_to));
		// An end of 1 January 2020 at 00:00 must then fail the date check.
		pick(a, d, R.id.dlg_ted_date_to, R.id.dlg_ted_time_to, 2020, 0, 1, 0, 0);
		click(d, R.id.dlg_ted_send);
		assertEquals(a.getString(R.string.txt_checkdate), ShadowToast.getTextOfLatestToast());
		// The box's end is unchanged, so nothing was sent.
		assertEquals(end, r.box.timer(t.id).end);
		r.stop();
	}

	@Test
	public void menuAfterSwitchFromGui1Profile() {
		Receiver r = Stand.start();
		Timer a = open(r, new int[] { 1, 0 }); // gui 1 has no timer menu
		// The profile switches to Titan after the activity was built as GUI 1, and action 1 must
		// still delete on the box, leaving one timer.
		Stand.activate(r, Stand.TITAN, false);
		action(page(a, 0).getListView(), 1, 1);
		assertEquals(1, r.box.timers.size());
		r.stop();
	}

	@Test
	public void deletesTimer() {
		for (int[] gui : GUIS) {
			Receiver r = Stand.start();
			Timer a = open(r, gui);
			ListView lv = page(a, 0).getListView();
			// Action 1 deletes the first timer; Quiz Night remains, and the list drops to header,
			// one row and footer.
			action(lv, 1, 1);
			assertEquals(1, r.box.timers.size());
			assertEquals("Quiz Night", r.box.timers.get(0).name);
			assertFalse(rows(lv).contains("Channel One"));
			assertEquals(3, lv.getAdapter().getCount());
			if (gui[0] == Stand.TITAN) {
				// a timer the receiver no longer has: its refusal gives the toast
				synchronized (r.box) {
					r.box.timers.clear();
				}
				action(lv, 1, 1);
				assertEquals(a.getString(R.string.txt_timer_error), ShadowToast.getTextOfLatestToast());
			} else if (gui[0] == Stand.ENIGMA2) {
				// the last timer: the list follows the receiver's empty one
				action(lv, 1, 1);
				assertEquals(0, r.box.timers.size());
				// The empty box leaves only the header and footer, a count of 2.
				assertEquals(2, lv.getAdapter().getCount());
			}
			r.stop();
		}
	}
}
