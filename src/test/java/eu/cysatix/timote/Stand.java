package eu.cysatix.timote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import eu.cysatix.timote.conn.IConn;
import eu.cysatix.timote.data.TProfile;

import eu.cysatix.timote.helper.ProfileHandler;

import stub.Receiver;

/**
 * Test support for the screen tests: the stand-in receiver from stubs/example-box.json on a free
 * port, and an active profile of the given GUI (0 Titan, 2 Enigma2, 3 Neutrino) pointing at it.
 */
public final class Stand {
	public static final int TITAN = 0, ENIGMA2 = 2, NEUTRINO = 3;

	private Stand() {
	}

	public static Receiver start() {
		try {
			return Receiver.start("stubs/example-box.json", 0, null, null);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds a profile for the receiver and makes it the active one, as Main reads it at start. */
	public static void activate(Receiver r, int gui, boolean legacy) {
		ProfileHandler ph = tiMote.getProfileHandlerInstance();
		ph.addProfile("", "Box " + gui, "127.0.0.1", "", "", r.port(), r.port(), false, false, gui, legacy, false, 21,
				"", "");
		int key = ph.getProfiles().get(ph.getCount() - 1).key;
		ph.setActProfileKey(key);
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putInt("actProfileKey", key).commit();
	}

	/** Lets background tasks (AsyncTasks, threads) talk to the stand-in and their results reach the screen. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The answer that the connector's conCheck sends to the screen's handler for the profile, or -1. */
	public static int conCheck(IConn con, TProfile p) throws InterruptedException {
		final int[] what = { -1 };
		con.conCheck(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				what[0] = m.what;
			}
		}, 2000, p);
		for (int i = 0; i < 300 && what[0] == -1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return what[0];
	}
}
