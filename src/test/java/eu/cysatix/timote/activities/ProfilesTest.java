/*
 * Tests the profile list on Main's third pager page and the Profiles editor. profiles() builds
 * Main and moves the pager to position 2; editor() turns Main's last started intent into a
 * Profiles activity. Assertions read the shared ProfileHandler from tiMote, the default
 * SharedPreferences and Main's status texts. Each test gets a fresh Receiver in setUp, but only
 * some call Stand.activate before Main is built.
 */
package eu.cysatix.timote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.helper.ProfileHandler;
import eu.cysatix.timote.tiMote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Receiver;

/** The profile list on Main's PROFILES tab and the profile editor, against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	Receiver r;
	Main m;
	/**
	 * The same ProfileHandler instance tiMote hands to the app, so changes made by the editor show
	 * here directly.
	 */
	ProfileHandler ph;

	@Before
	public void setUp() {
		r = Stand.start();
		ph = tiMote.getProfileHandlerInstance();
	}

	@After
	public void tearDown() {
		r.stop();
	}

	/** Main on its PROFILES tab; gives that tab's list. */
	ListView profiles() {
		m = Robolectric.buildActivity(Main.class).setup().get();
		// Page 2 is the profile list; list(1) is the Misc list, whose size shows the active
		// profile's GUI.
		m.mPager.setCurrentItem(2);
		Stand.settle();
		return list(2);
	}

	ListView list(int tab) {
		return ((ListFragment) m.getSupportFragmentManager().findFragmentByTag("android:switcher:2131558565:" + tab)).getListView();
	}

	static String row(ListView lv, int i) {
		// Builds the row with a null convertView from the adapter rather than from the screen,
		// then reads its label.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tm_pl_label)).getText().toString();
	}

	/** The editor as started by Main's screen. */
	Profiles editor() {
		// Consumes Main's started intent, so each editor() needs a new long press or menu click
		// before it.
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(Profiles.class.getName(), i.getComponent().getClassName());
		Profiles p = Robolectric.buildActivity(Profiles.class, i).setup().get();
		Stand.settle();
		return p;
	}

	static EditText field(Profiles p, int id) {
		return (EditText) p.findViewById(id);
	}

	static void fill(Profiles p, String name, String host, int port) {
		field(p, R.id.tr_Str_ProfilName).setText(name);
		field(p, R.id.tr_Str_IPHostname).setText(host);
		// The port is entered as text, as a user would type it.
		field(p, R.id.tr_Str_Port).setText("" + port);
	}

	@Test
	public void firstStartShowsDefaultAndLongPressSaveAddsItActive() {
		ListView lv = profiles();
		assertEquals(1, lv.getCount());
		assertEquals("Default (Titan)", row(lv, 0));
		// A long press on row 0 opens the editor for that profile.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		Profiles p = editor();
		assertEquals("Default", field(p, R.id.tr_Str_ProfilName).getText().toString());
		fill(p, "Home", "127.000.000.001", r.port());
		shadowOf(p).clickMenuItem(R.id.profile_save);
		assertTrue(p.isFinishing());
		Stand.settle();
		TProfile home = ph.getActProfile();
		assertEquals("Home", home.sProfilName);
		assertEquals("127.0.0.1", home.sHostname);
		// A saved profile gets a positive key, which is also written as "actProfileKey".
		assertTrue(home.key > 0);
		assertEquals(home.key, PreferenceManager.getDefaultSharedPreferences(m).getInt("actProfileKey", 0));
		assertEquals("Home (Titan)", row(list(2), 0));
		// The connected status shows that the new profile's host and port reach the receiver.
		assertEquals("Status: connected", ((TextView) m.findViewById(R.id.tm_main_status_con)).getText().toString());
	}

	@Test
	public void newProfileFromMenuThenEditAndDelete() {
		Stand.activate(r, Stand.TITAN, false);
		// firstStart is set to false before Main is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstStart", false).commit();
		ListView lv = profiles();
		shadowOf(m).clickMenuItem(R.id.menu_main_newprofile);
		Profiles p = editor();
		// An empty name must be refused with a toast, and the editor stays open.
		fill(p, "", "127.0.0.1", r.port());
		shadowOf(p).clickMenuItem(R.id.profile_save);
		assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		fill(p, "Second", "127.0.0.1", r.port());
		field(p, R.id.tr_Str_Str_Port).setText("");
		// Resetting the toasts makes sure the next assertion sees a new toast, not the one from
		// the first refusal.
		ShadowToast.reset();
		shadowOf(p).clickMenuItem(R.id.profile_save);
		assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		((IcsSpinner) p.findViewById(R.id.lay_profiles_spinner_gui)).setSelection(1);
		Stand.settle();
		shadowOf(p).clickMenuItem(R.id.profile_save);
		assertEquals(2, ph.getCount());
		assertEquals("Second", ph.getActProfile().sProfilName);
		assertEquals(2, ph.getActProfile().gui);
		assertEquals(6, list(1).getCount()); // the MISC list of a non-Titan GUI

		// lv still holds the first profile at row 0. Renaming it keeps its port.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		p = editor();
		field(p, R.id.tr_Str_ProfilName).setText("First");
		shadowOf(p).clickMenuItem(R.id.profile_save);
		assertEquals(2, ph.getCount());
		assertEquals("First", ph.getProfiles().get(0).sProfilName);
		assertEquals(r.port(), ph.getProfiles().get(0).iPort);

		lv = list(2);
		// After deleting the first profile, the remaining one becomes active.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(editor()).clickMenuItem(R.id.profile_delete);
		assertEquals("Profile deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ph.getCount());
		assertEquals("Second", ph.getActProfile().sProfilName);
		assertEquals("Second (Enigma2)", row(list(2), 0));
	}

	@Test
	public void tapMakesProfileActiveAcrossRestarts() {
		Stand.activate(r, Stand.TITAN, false);
		// A second profile with gui 3, named "Neutrino", on the receiver's port. "Box 0" stays
		// active, so the Misc list still shows eight entries.
		ph.addProfile("", "Neutrino", "127.0.0.1", "", "", r.port(), r.port(), false, false, 3, false, false, 21, "", "");
		ListView lv = profiles();
		assertEquals(8, list(1).getCount());
		// a long press opens the editor and switches nothing
		TVTest.longPress(lv, 1);
		// The editor intent carries the profile in its "actProfile" extra.
		assertEquals("Neutrino", ((TProfile) shadowOf(m).getNextStartedActivity().getParcelableExtra("actProfile")).sProfilName);
		assertEquals("Box 0", ph.getActProfile().sProfilName);
		// conState is cleared so the assertion after the tap proves the connection was checked
		// again.
		tiMote.conState = false;
		lv.performItemClick(null, 1, 0);
		Stand.settle();
		assertTrue(tiMote.conState); // checked again, against the Neutrino stand-in
		assertEquals("Profile: Neutrino", ((TextView) m.findViewById(R.id.tm_main_status_profile)).getText().toString());
		assertEquals("Status: connected", ((TextView) m.findViewById(R.id.tm_main_status_con)).getText().toString());
		assertEquals(6, list(1).getCount());
		// Initialising tiMote again and building a new Main must restore the tapped profile as the
		// active one.
		tiMote.init(RuntimeEnvironment.getApplication()); // a restart
		m = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Neutrino", tiMote.getProfileHandlerInstance().getActProfile().sProfilName);
	}

	@Test
	public void editorRowsFollowGuiSslAndLogin() {
		ListView lv = profiles();
		shadowOf(m).clickMenuItem(R.id.menu_main_newprofile);
		Profiles p = editor();
		ToggleButton ssl = (ToggleButton) p.findViewById(R.id.tr_tB_SSL);
		IcsSpinner gui = (IcsSpinner) p.findViewById(R.id.lay_profiles_spinner_gui);
		assertFalse(ssl.isEnabled());
		// Expected second-port defaults per GUI spinner position: "22222" at 0, "8001" at 1,
		// "31339" at 2. SSL is enabled only from position 1, and toggling it switches the port
		// between "443" and "80".
		assertEquals("22222", field(p, R.id.tr_Str_Str_Port).getText().toString());
		gui.setSelection(1);
		Stand.settle();
		assertTrue(ssl.isEnabled());
		assertEquals("8001", field(p, R.id.tr_Str_Str_Port).getText().toString());
		ssl.setChecked(true);
		assertEquals("443", field(p, R.id.tr_Str_Port).getText().toString());
		ssl.setChecked(false);
		assertEquals("80", field(p, R.id.tr_Str_Port).getText().toString());
		((ToggleButton) p.findViewById(R.id.tr_tB_Login)).setChecked(true);
		assertEquals(View.VISIBLE, p.findViewById(R.id.lay_profiles_credentials).getVisibility());
		assertTrue(field(p, R.id.tr_Str_User).isEnabled());
		assertEquals(View.GONE, p.findViewById(R.id.lay_profiles_nlegacy_mode).getVisibility());
		gui.setSelection(2);
		Stand.settle();
		assertEquals("31339", field(p, R.id.tr_Str_Str_Port).getText().toString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.lay_profiles_nlegacy_mode).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.lay_profiles_ftpcredentials).getVisibility());
		((ToggleButton) p.findViewById(R.id.tr_Str_tB_ftplinks)).setChecked(true);
		assertEquals(View.VISIBLE, p.findViewById(R.id.lay_profiles_ftpcredentials).getVisibility());
		// Deleting a profile that was never saved just finishes the editor. The count stays 1 and
		// Main starts nothing.
		shadowOf(p).clickMenuItem(R.id.profile_delete); // a new profile is just discarded
		assertTrue(p.isFinishing());
		assertEquals(1, ph.getCount());
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
