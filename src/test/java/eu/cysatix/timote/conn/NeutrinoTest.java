/*
 * Runs the Neutrino connector over HTTP against a Receiver serving the Box parsed from BOX, in
 * both its JSON and legacy modes. activate adds a Neutrino profile for a port with the chosen
 * legacy flag and makes it active. It then replaces con with the connector ConManager hands out
 * for that profile. setUp starts in JSON mode, and tests switch to legacy by calling activate
 * again on the same port. Assertions check parsed IConn results and the Box fields the receiver
 * changed, polling with await where the box changes after the call returns. conCheckAnswers also
 * shows conCheck setting the profile to legacy when only /control/info answers.
 */
package eu.cysatix.timote.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.data.TActChannel;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.data.TChannelEpg;
import eu.cysatix.timote.data.TChannelList;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.data.TMovieEpg;
import eu.cysatix.timote.data.TMovieSize;
import eu.cysatix.timote.data.TSignal;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.helper.ProfileHandler;
import eu.cysatix.timote.tiMote;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Box;
import stub.Receiver;

/** The Neutrino connector, as ConManager hands it out for a Neutrino profile (JSON and legacy mode), against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class NeutrinoTest {

	/**
	 * Durations are minutes and starts are offsets from now. The Radio bouquet with the radio
	 * channel Jazz is left out of TV mode, and the signal values are 70% and 80% of 65535.
	 */
	static final String BOX = "{bouquets:[{name:'Favourites'},{name:'News'},{name:'Radio',radio:true}],channels:["
			+ "{id:'28006-1079',name:'Das Erste',bouquets:['Favourites'],events:[{id:11,title:'Tagesschau',shortDesc:'News',longDesc:'Today',start:-10,duration:30},"
			+ "{id:12,title:'Tatort',shortDesc:'Krimi',longDesc:'Murder',start:20,duration:90}]},"
			+ "{id:'28106-1101',name:'Arte',bouquets:['Favourites','News'],events:[{id:21,title:'Doku',shortDesc:'Nature',longDesc:'Wolves',start:-5,duration:60}]},"
			+ "{id:'100-1',name:'Quiet',bouquets:['Favourites']},{id:'300-2',name:'Jazz',radio:true,bouquets:['Radio']}],"
			+ "timers:[{name:'Krimi',channel:'28006-1079',start:120,duration:60,location:'/media/hdd/movie'}],"
			+ "movies:[{folder:'/media/hdd/movie',file:'a_film.ts',title:'Film A',description:'Short',longDesc:'Long text',length:95},"
			+ "{folder:'/media/hdd/movie/series',file:'b.ts',title:'Film B'}],"
			+ "locations:[{path:'/media/hdd/movie',name:'hdd',total:500000000000,free:100000000000}],"
			+ "signal:{signal:45875,snr:52428,ber:12}}";
	/** the channel ids as the box gives them */
	static final String ERSTE = "0000043700006d66", ARTE = "0000044d00006dca";

	/**
	 * Parsed from BOX for each test and changed by the receiver as requests arrive.
	 */
	Box box;
	Receiver receiver;
	/**
	 * Reassigned by every activate, so it belongs to the profile made active last.
	 */
	IConn con;
	/**
	 * Application context that getTimer takes.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		box = new Gson().fromJson(BOX, Box.class).init();
		receiver = Receiver.start(box, 0, null, null);
		activate(receiver.port(), false);
	}

	@After
	public void tearDown() {
		receiver.stop();
	}

	void activate(int port, boolean legacy) {
		ProfileHandler ph = tiMote.getProfileHandlerInstance();
		// Type 3 selects Neutrino; the eleventh argument is the legacy flag, and no login is used.
		ph.addProfile("", "Neutrino", "127.0.0.1", "", "", port, port, false, false, 3, legacy, false, 21, "", "");
		ph.setActProfileKey(ph.getProfiles().get(ph.getCount() - 1).key);
		// Refreshed here so the tests that switch to legacy go on with the connector for the new
		// profile.
		con = ConManager.getConInterface();
	}

	@Test
	public void bouquetsAndChannelsWithEpg() {
		ArrayList<TChannelList> bouquets = con.getChannellist();
		// Only the two TV bouquets are listed; Radio is left out in TV mode.
		assertEquals(2, bouquets.size());
		assertEquals("News", bouquets.get(1).getName());
		ArrayList<TChannel> channels = con.getChannels(bouquets.get(0).getChannels());
		assertEquals(3, channels.size());
		TChannel erste = channels.get(0);
		// chId is the id without its leading zeros, while the stream holds the full 16-digit id,
		// whose hex parts 437 and 6d66 are 1079 and 28006.
		assertEquals("43700006d66", erste.getChId());
		assertEquals(ERSTE, erste.getStream());
		assertEquals("Tagesschau", erste.getActEpg());
		assertEquals("Today", erste.getDesc());
		// Tagesschau is 10 of 30 minutes in, about 33%.
		assertTrue(erste.getProgress() >= 33 && erste.getProgress() <= 37);
		assertTrue(erste.getTime1().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		// In JSON mode the channel list already carries the next event, with no separate next-EPG
		// call.
		assertEquals("Tatort", erste.getNextEpg());
		assertEquals("-", channels.get(2).getActEpg());
	}

	@Test
	public void legacyBouquetsChannelsAndNowEpg() {
		activate(receiver.port(), true);
		ArrayList<TChannelList> bouquets = con.getChannellist();
		assertEquals("News", bouquets.get(1).getName());
		ArrayList<TChannel> channels = con.getChannels(bouquets.get(0).getChannels());
		assertEquals(3, channels.size());
		assertEquals("43700006d66", channels.get(0).getChId());
		// Legacy channel lists start without EPG; getBouquetNextEPG fills in the running event
		// with its id as the EPG link, and takes null for the bouquet here.
		assertEquals("-", channels.get(0).getActEpg());
		channels = con.getBouquetNextEPG(null, channels);
		assertEquals("Tagesschau", channels.get(0).getActEpg());
		assertEquals("11", channels.get(0).getEpgLink());
		assertTrue(channels.get(0).getProgress() >= 33 && channels.get(0).getProgress() <= 37);
		assertEquals("-", channels.get(2).getActEpg());
	}

	@Test
	public void zapAndCurrentChannelInBothModes() {
		assertTrue(con.zapto(con.getChannels("1").get(1)));
		assertEquals("28106-1101", box.current);
		TActChannel current = con.getActChannel(null, null);
		assertEquals("Arte", current.getCName());
		assertEquals("Doku", current.getOnAir());
		// JSON mode gives Doku's long description as the extended description.
		assertEquals("Wolves", current.getExtDescription());
		assertTrue(current.getProgress() >= 8 && current.getProgress() <= 10);
		// a channel without EPG
		box.current = "100-1";
		assertEquals("Quiet", con.getActChannel(null, null).getCName());
		// Arte is made current again for the legacy half.
		box.current = "28106-1101";

		activate(receiver.port(), true);
		current = con.getActChannel(null, null);
		assertEquals("Arte", current.getCName());
		assertEquals("Doku", current.getOnAir());
		// Legacy mode reports the full 16-digit channel id.
		assertEquals(ARTE, current.getChid());
		assertTrue(current.getTime().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		// Das Erste is made current first, so Arte being current afterwards shows
		// getStreamingIntent zaps as well as building the /id= address on the receiver's port.
		box.current = "28006-1079";
		assertTrue(con.getStreamingIntent(ARTE).getDataString().endsWith(":" + receiver.port() + "/id=" + ARTE));
		assertEquals("28106-1101", box.current);
	}

	@Test
	public void singleEpgAndEventDetails() {
		// Looked up by the full id; the event ids are those BOX gives, 11 and 12.
		ArrayList<TSingleEpg> epg = con.getSingleEpg("Das Erste", ERSTE, false, null);
		assertEquals(2, epg.size());
		assertEquals("Tatort", epg.get(1).getTitle());
		assertEquals("12", epg.get(1).getEventID());
		assertEquals(ERSTE, epg.get(1).getChannelID());
		// Event details by channel and event id: title, short description as extended title, and
		// long description.
		TChannelEpg details = con.getChannelEpg(ERSTE, "12");
		assertEquals("Tatort", details.getTitle());
		assertEquals("Krimi", details.getextTitle());
		assertEquals("Murder", details.desc());
	}

	@Test
	public void epgSearchInBothModes() {
		ArrayList<TSingleEpg> found = con.getSingleEpg(null, null, true, "tat");
		assertEquals(1, found.size());
		assertEquals("Das Erste", found.get(0).getChannelName());
		assertEquals(ERSTE, found.get(0).getChannelID());
		// Tatort lasts 90 minutes, so stop minus start is 90 * 60 = 5400 seconds.
		assertEquals(90 * 60, Long.parseLong(found.get(0).getStopttime()) - Long.parseLong(found.get(0).getStarttime()));
		assertTrue(con.getSingleEpg(null, null, true, "nothing like it").isEmpty());

		// legacy searches the running events only
		activate(receiver.port(), true);
		// Legacy search ignores case and matches only running events: Doku has started, Tatort
		// starts in 20 minutes.
		found = con.getSingleEpg(null, null, true, "DOK");
		assertEquals(1, found.size());
		assertEquals("Arte", found.get(0).getChannelName());
		assertTrue(con.getSingleEpg(null, null, true, "tat").isEmpty());
		box.channels.get(1).events.get(0).title = "Wild wolves";
		// A search text with a space still matches the whole title.
		assertEquals(1, con.getSingleEpg(null, null, true, "wild wolves").size());
	}

	@Test
	public void timersListedAddedChangedDeleted() {
		// The listed name is plain, with the channel name kept separate; begin and end match Box.
		TTimer listed = con.getTimer(ctx, false).get(0);
		Box.Timer krimi = box.timers.get(0);
		assertEquals("Krimi", listed.getEventName());
		assertEquals("Das Erste", listed.getChannelName());
		assertEquals("Record", listed.getTimerTypeInfoString());
		assertEquals("waiting", listed.getStatusString());
		assertEquals(krimi.begin, listed.getStarttime());
		assertEquals(krimi.end, listed.getEndtime());

		TTimer added = new TTimer();
		added.setChannelID(ARTE);
		added.setStarttime(2000000000L);
		added.setEndtime(2000003600L);
		// Type 3 is sent to the box as type 1, which the list then shows as 'Zap to'.
		added.setType(3);
		added.setEventName("My show & more");
		// The location goes through unchanged, although BOX lists only /media/hdd/movie.
		added.setLocation("/media/usb/movie");
		assertTrue(con.sendTimer(added));
		Box.Timer mine = box.timers.get(1);
		assertEquals("My show & more", mine.name);
		assertEquals("28106-1101", mine.channel);
		assertEquals("/media/usb/movie", mine.location);
		assertEquals(1, mine.type);
		assertEquals("Zap to", con.getTimer(ctx, false).get(1).getTimerTypeInfoString());

		listed.setNewstarttime(listed.getStarttime() + 600);
		listed.setNewendtime(listed.getEndtime() + 600);
		assertTrue(con.editTimer(listed));
		// krimi is the box's own timer object, so the edit is visible there directly: 600 seconds
		// later, same name.
		assertEquals(listed.getStarttime() + 600, krimi.begin);
		assertEquals("Krimi", krimi.name);

		// Deleting the first timer leaves only the added one.
		assertTrue(con.deleteTimer(listed));
		assertEquals(1, box.timers.size());
		assertEquals("My show & more", box.timers.get(0).name);
	}

	@Test
	public void legacyTimerList() {
		// Begin was 120 minutes ahead, so three hours back puts it an hour in the past while the
		// end stays 180 minutes ahead, and the timer is running.
		box.timers.get(0).begin -= 3 * 3600;
		activate(receiver.port(), true);
		TTimer listed = con.getTimer(ctx, false).get(0);
		assertEquals("Das Erste", listed.getChannelName());
		assertEquals("Record", listed.getTimerTypeInfoString());
		// Legacy reports type 5 for the recording; the time string is a date in two-two-four
		// digits followed by start and end.
		assertEquals(5, listed.getType());
		assertEquals("running", listed.getStatusString());
		assertTrue(listed.getTimerTimeString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d - \\d\\d:\\d\\d"));
	}

	@Test
	public void moviesLocationsAndFreeSpace() {
		assertEquals("/media/hdd/movie", con.getMovieLocations().get(0).getLocation());
		TMovieSize size = con.getFreeSpace("/media/hdd/movie/");
		// Used and total in binary gigabytes: 500000000000 bytes is 465.7G, used 400000000000 is
		// 372.5G, and 400/500 gives 80 percent; the trailing slash is accepted.
		assertEquals("372.5G / 465.7G", size.getSizeString());
		assertEquals(80, size.getPercentage());

		// The empty path opens the movie root, with '..' first as /media/hdd/movie/..
		ArrayList<TMovie> movies = con.getMovies("");
		assertEquals(3, movies.size());
		assertEquals("/media/hdd/movie/..", movies.get(0).getFullPath());
		TMovie folder = movies.get(1), film = movies.get(2);
		assertEquals(1, folder.getType());
		// The name comes from the file a_film.ts, underscore to space and extension dropped, not
		// from the title.
		assertEquals("a film", film.getName());
		assertEquals(0, film.getType());
		// Inside series, 'b' from b.ts follows '..'.
		assertEquals("b", con.getMovies(folder.getFullPath()).get(1).getName());

		TMovieEpg epg = con.getMovieEpg(film.getEpg());
		assertEquals("Film A", epg.getTitle());
		// Short and long description are joined by a newline, and the length of 95 is shown as
		// minutes.
		assertEquals("Short\nLong text", epg.getDescription());
		assertEquals("95 min", epg.getDuration());
		assertNotNull(epg.getCover());
	}

	@Test
	public void signal() {
		TSignal s = con.getSignal();
		// signal 45875 is 70% and snr 52428 is 80% of 65535; ber passes through.
		assertEquals(70, s.getSig());
		assertEquals(80, s.getSnr());
		assertEquals(12, s.getBer());
	}

	@Test
	public void screenshot() {
		Bitmap shot = con.getScreenshot(true, false);
		assertEquals(720, shot.getWidth());
		// (false, false) gives no bitmap, only null.
		assertNull(con.getScreenshot(false, false));
	}

	@Test
	public void remoteKeysVolumeAndMode() throws Exception {
		Handler h = new Handler(Looper.getMainLooper());
		con.Buttonpress(R.id.RC_Info, h, 0);
		con.Buttonpress(R.id.RC_RADIO, h, 0);
		// Keys reach the box as names in sending order, and message 1 is posted to the handler.
		assertEquals("[KEY_INFO, KEY_RADIO]", box.keys.toString());
		assertTrue(h.hasMessages(1));
		con.VolUp();
		// The volume change is polled for with await instead of read at once.
		await(() -> box.volume == 55);

		con.setMode(true);
		assertTrue(box.radio);
		// In radio mode getMode reports false and the bouquet list starts with Radio.
		assertFalse(con.getMode());
		assertEquals("Radio", con.getChannellist().get(0).getName());
		con.setMode(false);
		assertTrue(con.getMode());
	}

	@Test
	public void messageAndPowerActions() throws Exception {
		con.sendMessage("Hello \"box\"\nsecond line", true);
		// Each message is awaited before it is read; quotes, a line break, '&' and '#' arrive
		// unchanged.
		await(() -> !box.messages.isEmpty());
		assertEquals("Hello \"box\"\nsecond line", box.messages.get(0));
		con.sendMessage("Fish & chips #1", true);
		await(() -> box.messages.size() == 2);
		assertEquals("Fish & chips #1", box.messages.get(1));

		assertFalse(con.inStandby());
		con.powerAction(R.id.dlg_pwr_sb, 0, 0);
		assertTrue(con.inStandby());
		// With arguments 1, 1 the standby action wakes the box; the box logs every action in
		// order.
		con.powerAction(R.id.dlg_pwr_sb, 1, 1);
		assertFalse(box.standby);
		con.powerAction(R.id.dlg_pwr_rb, 0, 0);
		con.powerAction(R.id.dlg_pwr_rg, 0, 0);
		assertEquals("[standby, wakeup, restart, guirestart]", box.power.toString());
	}

	@Test
	public void conCheckAnswers() throws Exception {
		assertEquals(1, conCheck());
		activate(receiver.port(), true);
		// The receiver passes in legacy mode too.
		assertEquals(1, conCheck());

		// a web server without the JSON interface: /control/info answers, so the profile turns legacy
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", x -> {
			byte[] b = "hello".getBytes();
			// Only /control/info answers 200; every other path gets 404.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/control/info") ? 200 : 404, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		other.start();
		activate(other.getAddress().getPort(), false);
		// conCheck reports 2 and switches the active profile to legacy mode.
		assertEquals(2, conCheck());
		assertTrue(tiMote.getProfileHandlerInstance().getActProfile().bLegacyMode);
		other.stop(0);
		assertEquals(0, conCheck());
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 100 rounds, about two seconds, then asserts once more so a
		// timeout fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	int conCheck() throws InterruptedException {
		return Stand.conCheck(con, tiMote.getProfileHandlerInstance().getActProfile());
	}
}
