/*
 * Robolectric tests for start-up and app-wide behaviour: the splash screen's touch, back and
 * disabled paths, Main's tabs and connection status, volume keys sent to the receiver, the about
 * dialog, the YouTube link forwarder and crash-report setup. setUp starts a local Receiver and
 * activates it as a Titan profile, and tearDown stops it. pref writes settings straight into the
 * default SharedPreferences, so they are already in place when the next activity, key event or
 * application onCreate reads them. The splash helpers reach the splash's private thread by
 * reflection to wait for it and to see how it ends.
 */
package eu.cysatix.timote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.tiMote;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.Receiver;

/** Start, volume keys, about, forwarder and crash reports, against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Created fresh in setUp; a test may stop it earlier to make the app see the box as gone.
	 */
	Receiver r;

	@Before
	public void setUp() {
		r = Stand.start();
		Stand.activate(r, Stand.TITAN, false);
	}

	@After
	public void tearDown() {
		r.stop();
	}

	static void pref(String key, boolean on) {
		// commit writes synchronously, so the value is stored before the caller goes on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, on).commit();
	}

	/** The splash, once its thread waits out the delay. */
	static SplashScreen splash() {
		SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The loop spins until mSplashThread sits in a timed wait, so it is already inside its
		// delay when the test touches the screen or presses back.
		Thread t = ReflectionHelpers.getField(s, "mSplashThread");
		while (t.getState() != Thread.State.TIMED_WAITING)
			Thread.yield();
		return s;
	}

	/** Sees the splash end within a second (not after its 3 s), and gives the activity it started, or null. */
	static String ended(SplashScreen s) throws InterruptedException {
		Thread t = ReflectionHelpers.getField(s, "mSplashThread");
		// join(1000) returns after at most one second, so a thread that is still alive fails the
		// assertion instead of hanging the test.
		t.join(1000);
		assertFalse(t.isAlive());
		// Idling the main looper runs any work the thread posted there before the test checks
		// isFinishing and reads the started intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		Intent i = shadowOf(s).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void splashThenMainWithTabsAndStatus() throws InterruptedException {
		SplashScreen s = splash();
		s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(Main.class.getName(), ended(s));
		s = splash();
		s.onBackPressed();
		// Back ends the splash without starting anything, so ended returns null.
		assertNull(ended(s));
		pref("timote_preferences_splashscreen", false);
		// With the splash setting off, creating the activity alone finishes it and starts Main,
		// and the test waits for no thread.
		s = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(s.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		Main m = Robolectric.buildActivity(Main.class).setup().get();
		Stand.settle();
		// The first child of the indicator holds one view per tab, and the third one carries the
		// profiles label.
		android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) m.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("PROFILES", ((TextView) tabs.getChildAt(2)).getText().toString());
		TextView status = (TextView) m.findViewById(R.id.tm_main_status_con);
		assertEquals("Profile: Box 0", ((TextView) m.findViewById(R.id.tm_main_status_profile)).getText().toString());
		assertEquals("Status: connected", status.getText().toString());
		assertTrue(tiMote.conState);
		// connectivity changes: the check runs again and finds the receiver gone
		r.stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Stand.settle();
		assertEquals("Status: not connected", status.getText().toString());
		assertFalse(tiMote.conState);
	}

	@Test
	public void volumeKeysTurnTheReceiversVolume() {
		pref("timote_preferences_volumeRocker", true);
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		Stand.settle();
		// A single up press, with both its down and up events reported as handled, leaves the box
		// at 45.
		assertEquals(45, r.box.volume);
		YTForwarder b = Robolectric.buildActivity(YTForwarder.class).setup().get();
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		Stand.settle();
		// Two down presses through YTForwarder take the box from 45 to 35, so each press moves it
		// by 5 and the forwarder handles the rocker as well.
		assertEquals(35, r.box.volume);
		pref("timote_preferences_volumeRocker", false);
		// The setting is turned off after the forwarder was built, and the key now goes unhandled,
		// so the setting is read when the key arrives, not at creation.
		assertFalse(b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}

	@Test
	public void aboutDialogAndForwarder() {
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		// Page 1 of Main's pager holds the list whose last row opens the about dialog.
		m.mPager.setCurrentItem(1);
		Stand.settle();
		ListView misc = ((android.support.v4.app.ListFragment) m.getSupportFragmentManager().findFragmentByTag("android:switcher:2131558565:1")).getListView();
		misc.performItemClick(null, misc.getCount() - 1, 0);
		Stand.settle();
		// dialog0 is the fragment tag the about dialog is shown under.
		DialogFragment about = (DialogFragment) m.getSupportFragmentManager().findFragmentByTag("dialog0");
		assertNotNull(about);
		assertTrue(about.getDialog().isShowing());

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=x"));
		// Limiting the link to this app's package makes resolveActivity show that the app's own
		// YTForwarder answers YouTube watch links.
		link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(YTForwarder.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		// debug is a static field on tiMote, so the finally block resets it for later tests.
		tiMote.debug = true;
		try {
			assertEquals("Forwarder", Robolectric.buildActivity(YTForwarder.class, link).setup().get().getSupportActionBar().getTitle());
		} finally {
			tiMote.debug = false;
		}
	}

	@Test
	public void crashReportsSettingInitialisesAcra() {
		// ACRA is expected to install itself as the default uncaught-exception handler, so the
		// handler in place before is saved here and restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		pref("timote_preferences_submitcrashlog", true);
		// onCreate is run again on the running application so that it reads the crash-report
		// setting just written.
		try {
			((tiMote) RuntimeEnvironment.getApplication()).onCreate();
			assertNotNull(ACRA.getErrorReporter());
			assertEquals(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
