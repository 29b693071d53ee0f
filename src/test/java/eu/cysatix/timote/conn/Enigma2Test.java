/*
 * Drives the Enigma2 connector end to end over HTTP against a Receiver that serves the Box parsed
 * from BOX. setUp parses the JSON and starts the receiver on a free port. It then adds an Enigma2
 * profile for that port, makes the profile active, takes the connector from ConManager and
 * remembers the first bouquet's channel reference. Each test calls the connector through IConn. It
 * then checks the parsed result or the Box fields the receiver changed, so the Box is the state
 * both sides share. tearDown stops the receiver.
 */
package eu.cysatix.timote.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.data.TActChannel;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.data.TChannelList;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.data.TSignal;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.helper.ProfileHandler;
import eu.cysatix.timote.tiMote;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Box;
import stub.Receiver;

/** The Enigma2 connector, as ConManager hands it out for an Enigma2 profile, against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class Enigma2Test {

	/**
	 * Durations are minutes and starts are offsets from now, so start -10 with duration 30 is an
	 * event that began ten minutes ago; this is why the progress checks use ranges. Quiet has no
	 * events, which gives the '-' placeholders, and Arte sits in both bouquets.
	 */
	static final String BOX = "{bouquets:[{name:'Favourites'},{name:'News'}],channels:["
			+ "{id:'28006-1079',name:'Das Erste',bouquets:['Favourites'],events:[{title:'Tagesschau',shortDesc:'News',longDesc:'Today',start:-10,duration:30},{title:'Tatort',start:20,duration:90}]},"
			+ "{id:'28106-1101',name:'Arte',bouquets:['Favourites','News'],events:[{title:'Doku',start:-5,duration:60}]},"
			+ "{id:'100-1',name:'Quiet',bouquets:['Favourites']}],"
			+ "timers:[{name:'Krimi',channel:'28006-1079',start:120,duration:60,location:'/media/hdd/movie'}],"
			+ "movies:[{folder:'/media/hdd/movie',file:'a.ts',title:'Film A',size:1000000000,length:95},{folder:'/media/hdd/movie/series',file:'b.ts',title:'Film B',size:500}],"
			+ "locations:[{path:'/media/hdd/movie',name:'hdd',total:500000000000,free:100000000000}],"
			+ "signal:{snr:45875,agc:26215,ber:12,snrDb:12.5}}";

	/**
	 * Parsed from BOX for each test; the receiver reads and changes it, so tests assert on its
	 * fields after a call.
	 */
	Box box;
	Receiver receiver;
	/**
	 * The connector for the active Enigma2 profile, taken once in setUp.
	 */
	IConn con;
	/**
	 * Channel reference of the first bouquet, Favourites, as the connector reports it; the tests
	 * pass it back as the bouquet argument.
	 */
	String favourites;

	@Before
	public void setUp() throws Exception {
		// init() must run before the receiver starts, since the tests read fields such as begin
		// and event id that BOX itself does not set.
		box = new Gson().fromJson(BOX, Box.class).init();
		// Port 0 lets the receiver take a free port; the two nulls start it without a login,
		// unlike the locked receiver in loginGoesWithEveryRequest.
		receiver = Receiver.start(box, 0, null, null);
		// The profile has to be active before ConManager is asked, because it hands out the
		// connector for the active profile.
		activate(receiver.port());
		con = ConManager.getConInterface();
		favourites = con.getChannellist().get(0).getChannels();
	}

	@After
	public void tearDown() {
		receiver.stop();
	}

	static void activate(int port) {
		activate(port, "");
	}

	static void activate(int port, String password) {
		ProfileHandler ph = tiMote.getProfileHandlerInstance();
		// Type 2 selects Enigma2 here, where the other tests pass 3 for Neutrino and 0 for Titan;
		// login is on only when a password is given, with user root, and both ports are the
		// receiver's.
		ph.addProfile("", "E2", "127.0.0.1", password, "root", port, port, false, !password.isEmpty(), 2, false, false, 21, "", "");
		// The profile just added is the last one, at getCount() - 1; making its key active points
		// ConManager at this receiver.
		ph.setActProfileKey(ph.getProfiles().get(ph.getCount() - 1).key);
	}

	@Test
	public void bouquetsAndTheirChannels() {
		ArrayList<TChannelList> bouquets = con.getChannellist();
		// Two bouquets as in BOX; the News channels are fetched through its own reference, and
		// Arte is its only channel.
		assertEquals(2, bouquets.size());
		assertEquals("News", bouquets.get(1).getName());
		assertEquals("Arte", con.getChannels(bouquets.get(1).getChannels()).get(0).getName());
		// getSimpleChannels lists all three Favourites channels, and each stream is the box's
		// reference for the channel, checked against Box.Channel.ref() for Arte.
		List<TChannel> simple = con.getSimpleChannels(favourites);
		assertEquals(3, simple.size());
		assertEquals(box.channels.get(1).ref(), simple.get(1).getStream());
	}

	@Test
	public void channelsWithNowThenNextEpg() {
		ArrayList<TChannel> channels = con.getChannels(favourites);
		assertEquals("Tagesschau", channels.get(0).getActEpg());
		// Tagesschau is 10 of 30 minutes in, 10/30 = 33%; the upper bound of 37 leaves about a
		// minute for the run.
		assertTrue(channels.get(0).getProgress() >= 33 && channels.get(0).getProgress() <= 37);
		assertTrue(channels.get(0).getTime1().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		// The id 28006-1079 appears in hex in the reference: 28006 is 6D66 and 1079 is 437.
		assertEquals("1_0_1_6D66_437_1_C00000_0_0_0", channels.get(0).getChId());
		// Quiet has no events, so its running event reads '-'.
		assertEquals("-", channels.get(2).getActEpg());

		// All three channels come back; Arte's only event is already running, so it has no next
		// event and shows '-'.
		ArrayList<TChannel> next = con.getBouquetNextEPG(favourites, channels);
		assertEquals(3, next.size());
		assertEquals("Tatort", next.get(0).getNextEpg());
		assertTrue(next.get(0).getTime2().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		assertEquals("-", next.get(1).getNextEpg());
	}

	@Test
	public void zapChangesTheCurrentChannel() {
		// zapto returns true and the receiver records Arte's id as the current channel.
		assertTrue(con.zapto(con.getChannels(favourites).get(1)));
		assertEquals("28106-1101", box.current);
		TActChannel current = con.getActChannel("none", "noneext");
		assertEquals("Arte", current.getCName());
		assertEquals("Doku", current.getOnAir());
		// Doku has no descriptions in BOX, and the description reads '-'.
		assertEquals("-", current.getDescription());
		// Doku is 5 of 60 minutes in, 5/60 is about 8%.
		assertTrue(current.getProgress() >= 8 && current.getProgress() <= 10);
	}

	@Test
	public void singleEpgAndSearch() {
		// Looked up by the channel's reference, both Das Erste events come back in order, Tatort
		// second, with the event id the box holds.
		ArrayList<TSingleEpg> epg = con.getSingleEpg("Das Erste", box.channels.get(0).ref(), false, null);
		assertEquals(2, epg.size());
		assertEquals("Tatort", epg.get(1).getTitle());
		assertEquals(box.channels.get(0).events.get(1).id + "", epg.get(1).getEventID());

		// With search on, channel name and reference are null; 'tat' matches only Tatort, reported
		// with its channel name and a time ending in HH:MM.
		ArrayList<TSingleEpg> found = con.getSingleEpg(null, null, true, "tat");
		assertEquals(1, found.size());
		assertEquals("Das Erste", found.get(0).getChannelName());
		assertTrue(found.get(0).getTime().matches(".* - \\d\\d:\\d\\d"));
		assertTrue(con.getSingleEpg(null, null, true, "nothing like it").isEmpty());

		// a search text with an ampersand
		box.channels.get(0).events.get(1).title = "Tom Sawyer";
		// After the renaming 'tom' alone would match both events, so a single hit shows the whole
		// text, ampersand included, reached the box intact.
		box.channels.get(1).events.get(0).title = "Tom & Jerry";
		assertEquals(1, con.getSingleEpg(null, null, true, "tom & jerry").size());
	}

	@Test
	public void timersListedAddedChangedDeleted() {
		// The box's one timer is listed with its channel name appended, and its start equals Box
		// begin.
		TTimer listed = con.getTimer(null, false).get(0);
		assertEquals("Krimi (Das Erste)", listed.getEventName());
		assertEquals(box.timers.get(0).begin, listed.getStarttime());

		// by event, as from a single EPG entry
		TSingleEpg tatort = con.getSingleEpg("Das Erste", box.channels.get(0).ref(), false, null).get(1);
		TTimer byEvent = new TTimer();
		byEvent.setChannelID(tatort.getChannelID());
		byEvent.setTimerID(tatort.getEventID());
		byEvent.setLocation("/media/hdd/movie");
		// Built from only a channel id and an event id, the timer gets its name and start from the
		// Tatort event on the box.
		assertTrue(con.sendTimer(byEvent));
		assertEquals("Tatort", box.timers.get(1).name);
		assertEquals(box.channels.get(0).events.get(1).begin, box.timers.get(1).begin);

		// by hand, as from the timer dialog
		TTimer manual = new TTimer();
		manual.setChannelID(box.channels.get(1).ref());
		// Start and end are epoch seconds, one hour apart.
		manual.setNewstarttime(2000000000L);
		manual.setNewendtime(2000003600L);
		manual.setEventName("My show & more");
		manual.setLocation("/media/hdd/movie");
		// The name with '&' arrives unchanged, and the channel reference maps back to Arte's id.
		assertTrue(con.sendTimer(manual));
		assertEquals("My show & more", box.timers.get(2).name);
		assertEquals("28106-1101", box.timers.get(2).channel);

		listed.setNewChannelID(box.channels.get(1).ref());
		listed.setNewstarttime(listed.getStarttime() + 600);
		listed.setNewendtime(listed.getEndtime() + 600);
		// The edit moves the timer to Arte and 600 seconds later; the listed name 'Krimi (Das
		// Erste)' goes back to the box as plain 'Krimi'.
		assertTrue(con.editTimer(listed));
		assertEquals("Krimi", box.timers.get(0).name);
		assertEquals(listed.getStarttime() + 600, box.timers.get(0).begin);
		assertEquals("28106-1101", box.timers.get(0).channel);

		// Listed again after the edit, so the object carries the box's current data; the second
		// delete returns false because the timer is gone.
		TTimer changed = con.getTimer(null, false).get(0);
		assertTrue(con.deleteTimer(changed));
		assertEquals(2, box.timers.size());
		assertFalse(con.deleteTimer(changed));
	}

	@Test
	public void moviesLocationsFreeSpaceAndDelete() {
		assertEquals("/media/hdd/movie", con.getMovieLocations().get(0).getLocation());
		// Free and total in decimal gigabytes, free first: 100000000000 bytes is 100.0 GB.
		assertEquals("100.0 GB / 500.0 GB", con.getFreeSpace("/media/hdd/movie").getSizeString());

		ArrayList<TMovie> movies = con.getMovies("/media/hdd/movie");
		assertEquals(2, movies.size());
		TMovie folder = movies.get(0), film = movies.get(1);
		// The root lists the series subfolder, type 1, before the film, type 0.
		assertEquals(1, folder.getType());
		assertEquals("Film A", film.getName());
		assertEquals(0, film.getType());
		// Film A's length of 95 minutes is shown as hours:minutes, 1:35.
		assertEquals("1:35", film.getDuration());

		ArrayList<TMovie> inFolder = con.getMovies(folder.getFullPath());
		// Inside a folder a '..' entry comes first, its path the folder path with /.. appended.
		assertEquals("..", inFolder.get(0).getName());
		assertEquals("/media/hdd/movie/series/..", inFolder.get(0).getFullPath());
		assertEquals("Film B", inFolder.get(1).getName());

		// Deleting Film A, 1000000000 bytes, removes it from Box and raises free space by that
		// amount, from 100.0 to 101.0 GB.
		assertTrue(con.deleteMovie(film.getM3U()));
		assertEquals(1, box.movies.size());
		assertEquals("101.0 GB / 500.0 GB", con.getFreeSpace("/media/hdd/movie").getSizeString());
		assertEquals(1, con.getMovies("/media/hdd/movie").size());
	}

	@Test
	public void signal() {
		TSignal s = con.getSignal();
		// 45875 and 26215 are 70% and 40% of 65535, the values asserted for snr and urc; sig and
		// ber both read 12.
		assertEquals(70, s.getSnr());
		assertEquals(12, s.getSig());
		assertEquals(12, s.getBer());
		assertEquals(40, s.getUrc());
	}

	@Test
	public void screenshot() {
		Bitmap shot = con.getScreenshot(true, true);
		assertEquals(720, shot.getWidth());
		assertEquals(576, shot.getHeight());
	}

	@Test
	public void loginGoesWithEveryRequest() throws Exception {
		// A second receiver over the same Box that requires user root and a password.
		Receiver locked = Receiver.start(box, 0, "root", "secret");
		try {
			activate(locked.port(), "secret");
			// The bouquet list and a screenshot from a freshly fetched connector both pass, so the
			// credentials go with plain requests and with the image fetch.
			assertEquals(2, con.getChannellist().size());
			assertEquals(720, ConManager.getConInterface().getScreenshot(false, true).getWidth());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			locked.stop();
		}
	}

	@Test
	public void remoteKeysFromBothMaps() {
		Handler h = new Handler(Looper.getMainLooper());
		con.Buttonpress(R.id.RC_Info, h, 0);
		con.Buttonpress(R.id.RC_Info, h, 1);
		// The last argument picks the key map: the same Info button sends 138 with 0 and 358 with
		// 1, recorded in order, and message 1 is posted to the handler.
		assertEquals("[138, 358]", box.keys.toString());
		assertTrue(h.hasMessages(1));
	}

	@Test
	public void message() {
		// A line break, '&' and '#' all arrive at the box unchanged.
		con.sendMessage("Hello box\nsecond line", true);
		assertEquals("Hello box\nsecond line", box.messages.get(0));
		con.sendMessage("Fish & chips #1", true);
		assertEquals("Fish & chips #1", box.messages.get(1));
	}

	@Test
	public void powerActions() {
		con.powerAction(R.id.dlg_pwr_sb, 0, 0);
		assertTrue(box.standby);
		con.powerAction(R.id.dlg_pwr_rb, 0, 0);
		// The receiver logs power actions in order, so restart follows standby.
		assertEquals("[standby, restart]", box.power.toString());
	}

	@Test
	public void conCheckAnswers() throws Exception {
		// 1 for the Enigma2 receiver itself.
		assertEquals(1, conCheck());
		// A plain web server that answers 'hello' with status 200 on every path.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", x -> {
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("hello".getBytes());
			x.close();
		});
		other.start();
		activate(other.getAddress().getPort());
		// Reachable but not a box, reported as 2.
		assertEquals(2, conCheck());
		other.stop(0);
		// Once stopped, nothing answers on the port, which gives 0.
		assertEquals(0, conCheck());
	}

	int conCheck() throws InterruptedException {
		// Checks the connector against the active profile, the one activate added last.
		return Stand.conCheck(con, tiMote.getProfileHandlerInstance().getActProfile());
	}
}
