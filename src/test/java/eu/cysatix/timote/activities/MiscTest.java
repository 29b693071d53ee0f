/*
 * Drives each entry of the Misc tab end to end under Robolectric. Every test starts a Receiver
 * through Stand, opens Main on a profile of one GUI, then taps a list position that either starts
 * an activity or shows a dialog, and checks both the screen and what the receiver recorded in
 * r.box. tap and dialog hand back the opened screen or dialog view. await pumps the main looper
 * while answers arrive. Changes to r.box and copies of its lists are made while holding its lock.
 * open calls tearDown first, so one test can walk several GUIs in turn.
 */
package eu.cysatix.timote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.widget.ShareActionProvider;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.conn.ConManager;
import eu.cysatix.timote.fragments.Misc;
import eu.cysatix.timote.tiMote;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.Pictures;
import stub.Receiver;

/**
 * The Misc tab's tools (issue 7) against the stand-in receiver, opened as a user does: the main
 * screen on a profile of each GUI, then an entry of the Misc tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscTest {
	/**
	 * The order here matters: the want tables in the tests are indexed by the same position g, so
	 * reordering GUIS means reordering those arrays too.
	 */
	static final int[] GUIS = { Stand.TITAN, Stand.ENIGMA2, Stand.NEUTRINO };
	/**
	 * Expected colour of the OSD bar, compared by near() with a pixel seven eighths of the way
	 * down the screenshot.
	 */
	static final int OSD = 0xff141e50;
	/**
	 * Replaced on every open(), so after a loop over GUIS it is the last GUI's receiver,
	 * Neutrino's.
	 */
	Receiver r;
	Main main;
	Misc misc;
	/**
	 * Controller of the last activity opened by tap(), kept so tearDown can close it; screens
	 * opened in other ways are not tracked here.
	 */
	ActivityController<?> screen;

	@After
	public void tearDown() {
		// Pause, stop and destroy run in lifecycle order, so the activity is closed before the
		// receiver it talks to is stopped.
		if (screen != null) screen.pause().stop().destroy();
		screen = null;
		if (r != null) r.stop();
	}

	/** Starts the stand-in and opens the main screen on a profile of the given GUI, settings as new. */
	void open(int gui) {
		// A second open() in the same test first closes the previous screen and receiver.
		tearDown();
		// commit() writes synchronously, so the cleared settings are in place before Main reads
		// them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		r = Stand.start();
		Stand.activate(r, gui, false);
		main = Robolectric.buildActivity(Main.class).setup().get();
		Stand.settle();
		// Finds the fragment by the tag FragmentPagerAdapter gives to position 1. This is null if
		// that page has not been created, and the taps below would then fail.
		misc = (Misc) main.getSupportFragmentManager().findFragmentByTag("android:switcher:2131558565:1");
	}

	/** Taps an entry of the Misc tab that opens a screen, and opens it. */
	<T extends Activity> T tap(int pos, Class<T> c) {
		// A null list and view are passed, with pos as both position and id, so the click handler
		// must not touch those views.
		misc.onListItemClick(null, null, pos, pos);
		// Takes the intent off the shadow's queue, so each tap consumes it. If nothing was
		// started, i is null and the next line throws a NullPointerException rather than failing
		// an assertion.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Robolectric does not start the requested activity itself, so the intent is fed into a
		// new controller and taken through setup().
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		screen = a;
		Stand.settle();
		return a.get();
	}

	/** Taps an entry of the Misc tab that opens a dialog, and gives its view. */
	View dialog(int pos) {
		// Runs pending main-thread work before the click; the second idle lets the dialog's
		// fragment transaction commit, so the lookup by "dialog" + pos (for example "dialog4" for
		// power) finds it.
		shadowOf(Looper.getMainLooper()).idle();
		misc.onListItemClick(null, null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog" + pos)).getView();
	}

	/** Lets the main thread run until done holds (3 s at most). */
	static void await(BooleanSupplier done) {
		// Up to 100 rounds of idle plus a 30 ms sleep give the 3 s. A timeout does not fail here;
		// the caller's assertion after await reports it. An interrupt ends the wait early.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
		}
		// One last idle, so a result posted during the final sleep is still delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Bitmap image(Activity a, int id) {
		// The cast assumes the ImageView holds a BitmapDrawable. It returns null until the first
		// image is set, which several await conditions rely on.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	/**
	 * Sums the absolute red, green and blue differences and ignores alpha. For example 0xff101010
	 * against black gives 16 * 3 = 48, which is not below 40, so it is not near; 0xff0a0a0a gives
	 * 30, which is near.
	 */
	static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
				+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	/** what the shown screenshot holds: T for the picture (not black at the top), O for the OSD bar at the bottom */
	static String shot(Bitmap b) {
		// Samples (20, 20) for the picture and (20, height * 7 / 8) for the bar. For a height of
		// 400 that is y = 350. "T-" means a picture with no OSD, "-O" an OSD with no picture.
		return (near(b.getPixel(20, 20), Color.BLACK) ? "-" : "T") + (near(b.getPixel(20, b.getHeight() * 7 / 8), OSD) ? "O" : "-");
	}

	/** the colour of the power dialog's state icon */
	static int icon(View d) {
		// Index 1 of getCompoundDrawables() is the top drawable. It is drawn into a 48 by 48
		// bitmap and the centre pixel is read, because the tint only shows once it is drawn;
		// Color.WHITE is what the tests take as untinted.
		Drawable i = ((TextView) d.findViewById(R.id.tv_powercontrol_drawable)).getCompoundDrawables()[1];
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		i.setBounds(0, 0, 48, 48);
		i.draw(new Canvas(b));
		return b.getPixel(24, 24);
	}

	List<String> sorted(List<String> l) {
		// Copies under the r.box lock, so the list does not change while it is copied. Sorting
		// makes the comparison independent of the order keys arrived in.
		synchronized (r.box) {
			List<String> s = new ArrayList<String>(l);
			Collections.sort(s);
			return s;
		}
	}

	@Test
	public void satfinderShowsAndRefreshesTheSignal() {
		// One row per GUIS position: the progress text, the signal text, the uncorrected count
		// (empty and INVISIBLE on Neutrino) and the signal or AGC label.
		String[][] want = { { "80%", "70%", "3", "Signal" }, { "80%", "74 %", "12 %", "AGC" }, { "80%", "70 %", "", "Signal" } };
		for (int g = 0; g < GUIS.length; g++) {
			open(GUIS[g]);
			View s = tap(0, Satfinder.class).getWindow().getDecorView();
			assertEquals(want[g][0], text(s, R.id.lay_satf_progress));
			assertEquals(want[g][1], text(s, R.id.lay_satf_sig));
			assertEquals(want[g][2], text(s, R.id.lay_satf_unc));
			assertEquals(want[g][3], text(s, R.id.lay_satf_sigagc));
			assertEquals(GUIS[g] == Stand.NEUTRINO ? View.INVISIBLE : View.VISIBLE, s.findViewById(R.id.lay_satf_unc).getVisibility());
			// ber is changed under the lock. The await then passes only if the screen queries the
			// receiver again, so a first reading shown once is not enough.
			synchronized (r.box) {
				r.box.signal.ber = 77;
			}
			await(() -> text(s, R.id.lay_satf_ber).equals("77"));
			assertEquals("77", text(s, R.id.lay_satf_ber));
		}
		// the receiver gone: the connection warning, not the last signal as the current one
		open(Stand.TITAN);
		tap(0, Satfinder.class);
		// The receiver is stopped while Satfinder stays open; its next query must fail and show
		// the connection toast.
		r.stop();
		await(() -> main.getString(R.string.txt_checkyourconnection).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(main.getString(R.string.txt_checkyourconnection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenshotTogglesRefreshesSendsKeysAndShares() {
		Intent last = null;
		for (int gui : GUIS) {
			open(gui);
			Screenshot s;
			// the first picture comes after the menu with its share item, as on a device, where the
			// first frame comes before the receiver's answer
			synchronized (r.box) {
				// r.box stays locked while the screen is built and the looper runs for a second,
				// which holds back the first picture until the share menu exists.
				s = tap(1, Screenshot.class);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			await(() -> image(s, R.id.lay_screenshot_image) != null);
			Bitmap b = image(s, R.id.lay_screenshot_image);
			// 724 is the expected decoded width of the screenshot.
			assertEquals(724, b.getWidth());
			assertEquals("T-", shot(b));
			// Turns on the OSD and then auto refresh. The await on a different bitmap object shows
			// that a new frame was fetched, not that the old one was redrawn.
			s.findViewById(R.id.lay_screenshot_with_osd).performClick();
			s.findViewById(R.id.lay_screenshot_auto_refresh).performClick();
			await(() -> image(s, R.id.lay_screenshot_image) != b);
			Bitmap b2 = image(s, R.id.lay_screenshot_image);
			assertEquals("TO", shot(b2));
			s.findViewById(R.id.lay_screenshot_with_tv).performClick();
			// Clicking with_tv drops the picture, giving "-O". Advancing the clock 5 s lets the
			// auto-refresh timer fire again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			await(() -> image(s, R.id.lay_screenshot_image) != b2);
			assertEquals("-O", shot(image(s, R.id.lay_screenshot_image)));

			assertEquals(View.VISIBLE, s.findViewById(R.id.lay_screenshot_remote).getVisibility());
			s.findViewById(R.id.RC_Ok).performClick();
			await(() -> !r.box.keys.isEmpty());
			// The regex is greedy up to the last '?', '&' or '=', so only the tail is kept; for
			// example "a/b?x=12" becomes "12". That tail is what the receiver logs for the key.
			assertEquals(ConManager.getConInterface().getRCMap().get(R.id.RC_Ok).replaceAll(".*[?&=]", ""), r.box.keys.get(0));

			// the share item's intent, as its ShareActionProvider keeps it in the chooser model
			Object model = ReflectionHelpers.callStaticMethod(getClass().getClassLoader(), "com.actionbarsherlock.widget.ActivityChooserModel", "get",
					ClassParameter.from(Context.class, s), ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
			// ActivityChooserModel.get is called through reflection with the screen and the
			// default share history file name, which gives the model the ShareActionProvider
			// fills; its intent is the one a share would send.
			Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
			// Each GUI's screen must set a fresh share intent rather than reuse the previous one.
			assertNotSame(last, share);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals("image/jpeg", share.getType());
			assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
			last = share;

			// left and back: auto-refresh goes on
			screen.pause().resume();
			Stand.settle();
			Bitmap b3 = image(s, R.id.lay_screenshot_image);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			await(() -> image(s, R.id.lay_screenshot_image) != b3);
			assertNotSame(b3, image(s, R.id.lay_screenshot_image));
		}
	}

	@Test
	public void remoteSendsEachKey() {
		// The shadow Vibrator reports the length of the last vibration. It is checked after the
		// loop, where 0 means no key press vibrated while the preferences were cleared.
		Vibrator vib = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		for (int gui : GUIS) {
			open(gui);
			Remote s = tap(2, Remote.class);
			List<String> want = new ArrayList<String>();
			// Walks the active connection interface's key map. Keys whose button is not visible on
			// this GUI are skipped. Each click is awaited, so keys arrive one at a time and
			// want.size() always matches the number sent.
			for (Map.Entry<Integer, String> e : ConManager.getConInterface().getRCMap().entrySet()) {
				View v = s.findViewById(e.getKey());
				if (v.getVisibility() != View.VISIBLE) continue;
				v.performClick();
				want.add(e.getValue().replaceAll(".*[?&=]", ""));
				await(() -> r.box.keys.size() == want.size());
			}
			assertEquals(sorted(want), sorted(r.box.keys));
			// TV and radio: one key on Titan and Neutrino, two on Enigma2
			assertEquals(gui == Stand.ENIGMA2 ? View.VISIBLE : View.INVISIBLE, s.findViewById(R.id.RC_RADIO).getVisibility());
			if (gui == Stand.ENIGMA2) {
				((IcsSpinner) ((ViewGroup) s.ab.getCustomView()).getChildAt(0)).setSelection(1);
				Stand.settle();
				s.findViewById(R.id.RC_ChUp).performClick();
				await(() -> r.box.keys.size() > want.size());
				assertEquals("402", r.box.keys.get(want.size()));
			}
		}
		assertEquals(0, shadowOf(vib).getMilliseconds());
		// With haptic feedback turned on, tap() reuses the last open(), which is Neutrino's main
		// and receiver.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("tm_use_hapticFeedback", true).commit();
		Remote s = tap(2, Remote.class);
		s.findViewById(R.id.RC_Ok).performClick();
		// A short click vibrates for 25 ms, a long click for 100 ms, and the shadow keeps the
		// latest length.
		assertEquals(25, shadowOf(vib).getMilliseconds());
		Stand.settle();
		s.findViewById(R.id.RC_Ok).performLongClick();
		assertEquals(100, shadowOf(vib).getMilliseconds());
	}

	@Test
	public void messageReachesTheReceiver() {
		for (int gui : GUIS) {
			open(gui);
			View d = dialog(3);
			// The mode toggle is shown only on Neutrino and is GONE elsewhere.
			assertEquals(gui == Stand.NEUTRINO ? View.VISIBLE : View.GONE, d.findViewById(R.id.dlg_msg_mode).getVisibility());
			((EditText) d.findViewById(R.id.dlg_msg_et)).setText("Hello box");
			d.findViewById(R.id.dlg_msg_send).performClick();
			await(() -> !r.box.messages.isEmpty());
			assertEquals("[Hello box]", r.box.messages.toString());
		}
		// After the loop r is Neutrino's receiver. A message in the default mode set popup, and
		// clicking the toggle sends the next one with popup off.
		assertTrue(r.box.popup);
		View d = dialog(3);
		d.findViewById(R.id.dlg_msg_mode).performClick();
		((EditText) d.findViewById(R.id.dlg_msg_et)).setText("Hi");
		d.findViewById(R.id.dlg_msg_send).performClick();
		await(() -> r.box.messages.size() == 2);
		assertEquals("Hi", r.box.messages.get(1));
		assertFalse(r.box.popup);

		// A fresh dialog with an empty text field: send must show the empty-message toast and add
		// nothing, so the count stays 2.
		dialog(3).findViewById(R.id.dlg_msg_send).performClick();
		Stand.settle();
		assertEquals(main.getString(R.string.txt_message_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(2, r.box.messages.size());
	}

	@Test
	public void powerShowsTheStateAndReachesTheReceiver() {
		// The first standby comes from the sb click before the inner loop, and the other entries
		// come from the four buttons in loop order. Neutrino's list is one entry shorter because
		// one of those buttons is hidden there, and its second sb logs wakeup.
		String[] want = { "[standby, standby, guirestart, restart, poweroff]", "[standby, standby, guirestart, restart, poweroff]",
				"[standby, wakeup, restart, poweroff]" };
		for (int g = 0; g < GUIS.length; g++) {
			open(GUIS[g]);
			// Only GUIs that report a power state tint the icon. Enigma2 leaves it white, and the
			// awaits then return at once because !state holds.
			boolean state = GUIS[g] != Stand.ENIGMA2;
			View d = dialog(4);
			await(() -> !state || icon(d) != Color.WHITE);
			assertEquals(state ? 0xff33e500 : Color.WHITE, icon(d));
			// On Neutrino the CEC toggle is clicked first; r.box.cec is checked after the loop.
			if (GUIS[g] == Stand.NEUTRINO) d.findViewById(R.id.dlg_pwr_fb).performClick();
			d.findViewById(R.id.dlg_pwr_sb).performClick();
			await(() -> r.box.power.size() == 1);
			View d2 = dialog(4);
			await(() -> !state || icon(d2) != Color.WHITE);
			// After standby the icon must change to its second tint, read from a new dialog.
			assertEquals(state ? 0xffff0000 : Color.WHITE, icon(d2));
			for (int id : new int[] { R.id.dlg_pwr_sb, R.id.dlg_pwr_rg, R.id.dlg_pwr_rb, R.id.dlg_pwr_sd }) {
				// sb reuses d2, which is already shown; each other button gets a newly shown
				// dialog.
				View v = (id == R.id.dlg_pwr_sb ? d2 : dialog(4)).findViewById(id);
				// n is taken before the click. For a hidden button no entry is added, so the await
				// runs its full 3 s and the loop goes on.
				int n = r.box.power.size() + 1;
				if (v.getVisibility() == View.VISIBLE) v.performClick();
				await(() -> r.box.power.size() == n);
			}
			assertEquals(want[g], r.box.power.toString());
			// the CEC toggle, shown by Neutrino alone, keeps its state for the next dialog
			assertEquals(GUIS[g] == Stand.NEUTRINO, r.box.cec);
		}
		// an unanswered state query leaves the icon untinted
		open(Stand.TITAN);
		// Stopping the receiver before the dialog opens means the state query gets no answer.
		r.stop();
		View d = dialog(4);
		Stand.settle();
		assertEquals(Color.WHITE, icon(d));
	}

	@Test
	public void remoteGuiShowsAndRefreshesFrames() {
		open(Stand.TITAN);
		RGui g = tap(5, RGui.class);
		await(() -> image(g, R.id.lay_rgui_iv) != null);
		// A pixel at (5, 5) that is not black shows a frame was drawn. Setting standby in r.box
		// makes later frames black, which proves RGui keeps fetching frames.
		assertFalse(near(image(g, R.id.lay_rgui_iv).getPixel(5, 5), Color.BLACK));
		synchronized (r.box) {
			r.box.standby = true;
		}
		await(() -> near(image(g, R.id.lay_rgui_iv).getPixel(5, 5), Color.BLACK));
		assertTrue(near(image(g, R.id.lay_rgui_iv).getPixel(5, 5), Color.BLACK));
	}

	/** A box whose header comes in two pieces and that then closes the connection (on 127.0.0.2, clear of the stand-in's port). */
	@Test
	public void remoteGuiReadsSplitHeadersAndWarnsWhenTheBoxCloses() throws Exception {
		open(Stand.TITAN);
		byte[] frame = Pictures.rguiFrame(r.box);
		try (ServerSocket box = new ServerSocket(Receiver.RGUI_PORT, 5, InetAddress.getByName("127.0.0.2"))) {
			new Thread(() -> {
				// Scripted box: read a 10-byte request and answer ten zeros, read 3 bytes, send
				// the 10-digit length header split 4 and 6 with 300 ms between, send the frame,
				// read 3 bytes, then close. For a length of 12345 the pieces are "0000" and
				// "012345". Errors are ignored.
				try (Socket c = box.accept()) {
					DataInputStream in = new DataInputStream(c.getInputStream());
					OutputStream out = c.getOutputStream();
					in.readFully(new byte[10]);
					out.write("0000000000".getBytes());
					in.readFully(new byte[3]);
					String head = String.format("%010d", frame.length);
					out.write(head.substring(0, 4).getBytes());
					out.flush();
					Thread.sleep(300);
					out.write(head.substring(4).getBytes());
					out.write(frame);
					in.readFully(new byte[3]);
				} catch (Exception e) {
				}
			}).start();
			tiMote.getProfileHandlerInstance().getActProfile().sHostname = "127.0.0.2";
			RGui g = tap(5, RGui.class);
			await(() -> image(g, R.id.lay_rgui_iv) != null);
			assertFalse(near(image(g, R.id.lay_rgui_iv).getPixel(5, 5), Color.BLACK));
			// Once the socket closes, the next read fails and the connection toast must appear.
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(g.getString(R.string.txt_checkyourconnection), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void lcdModeShowsAndRefreshesTheLcd() {
		open(Stand.TITAN);
		LCDMode g = tap(6, LCDMode.class);
		// 10 ms of clock time lets the first LCD request go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		await(() -> image(g, R.id.lay_lcdmode_iv) != null);
		Bitmap first = image(g, R.id.lay_lcdmode_iv);
		// 320 is the expected width of the LCD image.
		assertEquals(320, first.getWidth());
		// Moving the clock on 2 s lets the refresh timer fire, so a new bitmap object must replace
		// the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		await(() -> image(g, R.id.lay_lcdmode_iv) != first);
		assertNotSame(first, image(g, R.id.lay_lcdmode_iv));
	}

	@Test
	public void miscListsTheTitanToolsOnlyForTitanAndNeedsAConnection() {
		open(Stand.ENIGMA2);
		// Enigma2's Misc list has six entries, so position 5 starts no activity and shows the
		// dialog tagged "dialog0".
		assertEquals(6, misc.getListAdapter().getCount());
		misc.onListItemClick(null, null, 5, 5);
		Stand.settle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog0") != null);

		r.stop();
		// The receiver is stopped and conState cleared, so tapping entry 0 must start nothing and
		// show the connection toast.
		tiMote.conState = false;
		misc.onListItemClick(null, null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.txt_checkyourconnection), ShadowToast.getTextOfLatestToast());
	}
}
