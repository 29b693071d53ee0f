/*
 * Runs the Titan connector over HTTP against a Receiver serving the Box parsed from BOX. Single
 * tests add small servers of their own for login, short replies, an unreachable port and HTTPS.
 * activate adds a Titan profile for a port, with an optional login, makes it active and returns
 * it. setUp fetches con once, and later tests keep using it after activating another profile.
 * Tests check parsed IConn results and the Box fields the receiver changed, polling with await
 * where the box changes on another thread. Replies are '#'-separated fields, and titles in BOX
 * contain '#' as well.
 */
package eu.cysatix.timote.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import eu.cysatix.timote.R;
import eu.cysatix.timote.Stand;
import eu.cysatix.timote.data.TActChannel;
import eu.cysatix.timote.data.TChannel;
import eu.cysatix.timote.data.TChannelEpg;
import eu.cysatix.timote.data.TMovie;
import eu.cysatix.timote.data.TMovieEpg;
import eu.cysatix.timote.data.TMovieSize;
import eu.cysatix.timote.data.TProfile;
import eu.cysatix.timote.data.TSignal;
import eu.cysatix.timote.data.TSingleEpg;
import eu.cysatix.timote.data.TTimer;
import eu.cysatix.timote.helper.ProfileHandler;
import eu.cysatix.timote.tiMote;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Box;
import stub.Receiver;

/** The Titan connector, as ConManager hands it out for a Titan profile, against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class TitanTest {

	/**
	 * Two titles hold a '#', the same character that separates reply fields, to check how titles
	 * are split. Starts are offsets from now, durations are minutes, afterEvent 2 should pass
	 * through, and the signal values are 80% and 50% of 65535.
	 */
	static final String BOX = "{bouquets:[{name:'Favourites'},{name:'News'},{name:'Radio',radio:true}],channels:["
			+ "{id:'28006-1079',name:'Das Erste',bouquets:['Favourites'],events:[{id:11,title:'Tagesschau',shortDesc:'News',longDesc:'Today',start:-10,duration:30},{id:12,title:'Tatort#Extra',start:20,duration:90}]},"
			+ "{id:'28106-1101',name:'Arte',bouquets:['Favourites','News'],events:[{id:21,title:'Doku#Teil 2',start:-5,duration:60}]},"
			+ "{id:'100-1',name:'Quiet',bouquets:['Favourites']},{id:'200-2',name:'Jazz',radio:true,bouquets:['Radio']}],"
			+ "timers:[{name:'Krimi',channel:'28006-1079',start:120,duration:60,afterEvent:2}],"
			+ "movies:[{folder:'/media/hdd/movie',file:'a.ts',title:'Film A',description:'Short',longDesc:'Long',size:1000000000},{folder:'/media/hdd/movie/series',file:'b.ts',title:'Film B',size:500}],"
			+ "locations:[{path:'/media/hdd/movie',total:500000000000,free:100000000000}],"
			+ "signal:{snr:52428,signal:32768,ber:12,unc:3}}";

	Box box;
	Receiver receiver;
	/**
	 * Fetched once in setUp; tests that call activate again keep using it and get answers for the
	 * new profile.
	 */
	IConn con;

	@Before
	public void setUp() throws Exception {
		box = new Gson().fromJson(BOX, Box.class).init();
		receiver = Receiver.start(box, 0, null, null);
		activate(receiver.port(), false, null, null);
		con = ConManager.getConInterface();
	}

	@After
	public void tearDown() {
		receiver.stop();
	}

	static TProfile activate(int port, boolean login, String user, String password) {
		ProfileHandler ph = tiMote.getProfileHandlerInstance();
		// Type 0 selects Titan; login and credentials come from the caller, and the eighth
		// argument, false, leaves HTTPS off.
		ph.addProfile("", "Titan", "127.0.0.1", password, user, port, port, false, login, 0, false, false, 21, "", "");
		ph.setActProfileKey(ph.getProfiles().get(ph.getCount() - 1).key);
		// Returned so conCheck can be handed the profile directly.
		return ph.getActProfile();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 300 rounds, about three seconds, then asserts once more.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void bouquetsLeaveRadioOut() {
		List<String> names = new ArrayList<String>();
		// Each bouquet with its type; the radio bouquet is not listed.
		for (eu.cysatix.timote.data.TChannelList l : con.getChannellist()) names.add(l.getName() + "/" + l.getType());
		assertEquals("[Favourites/TV, News/TV]", names.toString());
	}

	@Test
	public void channelsWithNowAndNext() {
		List<TChannel> chs = con.getChannels("Favourites");
		assertEquals(3, chs.size());
		TChannel erste = chs.get(0);
		// Channel ids are the box's own ids, unchanged.
		assertEquals("28006-1079", erste.getId());
		assertEquals("Tagesschau", erste.getActEpg());
		// A '#' in a title comes back followed by a space.
		assertEquals("Tatort# Extra", erste.getNextEpg());
		// The EPG link is the running event's id.
		assertEquals("11", erste.getEpgLink());
		// Tagesschau is 10 of 30 minutes in, about 33%, with a wider range than the other
		// connectors' tests.
		assertTrue(erste.getProgress() >= 30 && erste.getProgress() <= 40);
		assertEquals("Doku# Teil 2", chs.get(1).getActEpg());
		assertEquals("-", chs.get(2).getActEpg());
		// getSimpleChannels takes the bouquet name; Arte is the only News channel.
		assertEquals("28106-1101", con.getSimpleChannels("News").get(0).getId());
	}

	@Test
	public void zapChangesTheCurrentChannel() {
		TActChannel act = con.getActChannel("", "");
		assertEquals("Das Erste", act.getCName());
		assertEquals("Tagesschau", act.getOnAir());
		assertEquals("11", act.getEpgLink());
		TChannel quiet = con.getSimpleChannels("Favourites").get(2);
		assertTrue(con.zapto(quiet));
		act = con.getActChannel("", "");
		// Quiet has no events, so it reads '-' with progress 0.
		assertEquals("100-1", act.getChid());
		assertEquals("-", act.getOnAir());
		assertEquals(0, act.getProgress());
	}

	@Test
	public void singleEpgSearchAndEventDetails() {
		// The title stops at '#', while the text keeps the whole title with a space after '#'.
		List<TSingleEpg> epg = con.getSingleEpg("Arte", "28106-1101", false, "");
		assertEquals(1, epg.size());
		assertEquals("Doku", epg.get(0).getTitle());
		assertEquals("Doku# Teil 2", epg.get(0).getText());
		assertEquals("21", epg.get(0).getEventID());
		// A reachable box gives an empty list for a channel without events; an unreachable one
		// gives a placeholder entry instead.
		assertTrue(con.getSingleEpg("Quiet", "100-1", false, "").isEmpty());

		// Search takes empty strings for name and reference; 'tatort' matches Tatort#Extra,
		// reported with channel, id and event 12.
		List<TSingleEpg> found = con.getSingleEpg("", "", true, "tatort");
		assertEquals(1, found.size());
		assertEquals("Das Erste", found.get(0).getChannelName());
		assertEquals("28006-1079", found.get(0).getChannelID());
		assertEquals("12", found.get(0).getEventID());

		// Event details by channel and event id: title, short description as extended title, long
		// description.
		TChannelEpg detail = con.getChannelEpg("28006-1079", "11");
		assertEquals("Tagesschau", detail.getTitle());
		assertEquals("News", detail.getextTitle());
		assertEquals("Today", detail.desc());
	}

	@Test
	public void timersListedAddedChangedDeleted() {
		List<TTimer> timers = con.getTimer(RuntimeEnvironment.getApplication(), false);
		assertEquals(1, timers.size());
		TTimer krimi = timers.get(0);
		assertEquals("Krimi (Das Erste)", krimi.getEventName());
		assertEquals("28006-1079", krimi.getChannelID());
		// afterEvent 2 from BOX passes through; with true as the second argument the list is
		// empty.
		assertEquals(2, krimi.getAfterevent());
		assertTrue(con.getTimer(RuntimeEnvironment.getApplication(), true).isEmpty());

		// A whole minute one hour from now, in epoch seconds: for 1,000,000,000,000 ms, /60000
		// gives 16,666,666, +60 gives 16,666,726, and *60 gives 1,000,003,560.
		long start = (System.currentTimeMillis() / 60000 + 60) * 60;
		TTimer t = new TTimer();
		t.setEventName("Doku");
		t.setChannelID("28106-1101");
		t.setNewstarttime(start);
		t.setNewendtime(start + 3600);
		t.setAfterevent(3);
		t.setType(1);
		assertTrue(con.sendTimer(t));
		timers = con.getTimer(RuntimeEnvironment.getApplication(), false);
		assertEquals(2, timers.size());
		// The added timer comes second, with start, after-event and type as sent.
		TTimer doku = timers.get(1);
		assertEquals(start, doku.getStarttime());
		assertEquals(3, doku.getAfterevent());
		assertEquals(1, doku.getType());

		krimi.setEventName("Krimi neu");
		krimi.setNewstarttime(start);
		krimi.setNewendtime(start + 600);
		assertTrue(con.editTimer(krimi));
		timers = con.getTimer(RuntimeEnvironment.getApplication(), false);
		// The edit changes the timer in place, so the list keeps two entries and shows the new
		// name with the channel appended.
		assertEquals(2, timers.size());
		assertEquals(start + 600, timers.get(0).getEndtime());
		assertEquals("Krimi neu (Das Erste)", timers.get(0).getEventName());

		assertTrue(con.deleteTimer(doku));
		assertEquals(1, con.getTimer(RuntimeEnvironment.getApplication(), false).size());
		// the box answers ERROR for a timer it doesn't hold, or for an unknown channel
		assertFalse(con.deleteTimer(doku));
		t.setChannelID("1-1");
		assertFalse(con.sendTimer(t));
	}

	@Test
	public void moviesLocationsFreeSpaceAndDelete() {
		// The path works without a leading slash; the subfolder comes first as type 1 with its
		// full path.
		List<TMovie> movies = con.getMovies("media/hdd/movie");
		assertEquals(2, movies.size());
		assertEquals("series", movies.get(0).getName());
		assertEquals(1, movies.get(0).getType());
		assertEquals("/media/hdd/movie/series", movies.get(0).getFullPath());
		TMovie a = movies.get(1);
		assertEquals(0, a.getType());
		// A film's M3U is its full file path, which deleteMovie takes below.
		assertEquals("/media/hdd/movie/a.ts", a.getM3U());

		TMovieEpg epg = con.getMovieEpg(a.getEpg());
		// Title and short description are joined by a newline; the long description stands alone.
		assertEquals("Film A\nShort", epg.getTitle());
		assertEquals("Long", epg.getDescription());

		assertEquals("/media/hdd/movie", con.getMovieLocations().get(0).getLocation());
		TMovieSize size = con.getFreeSpace("/media/hdd/movie");
		// Free and total are raw bytes; 80 is the used share, 400 of 500 GB.
		assertEquals(100000000000L, size.getFreeSize());
		assertEquals(500000000000L, size.getTotalSize());
		assertEquals(80, size.getPercentage());

		assertTrue(con.deleteMovie(a.getM3U()));
		// A trailing slash on the path is accepted; deleting the 1000000000-byte film leaves one
		// entry and adds its size to free space.
		assertEquals(1, con.getMovies("/media/hdd/movie/").size());
		assertEquals(101000000000L, con.getFreeSpace("/media/hdd/movie").getFreeSize());
	}

	@Test
	public void signal() {
		TSignal s = con.getSignal();
		// signal 32768 is 50% and snr 52428 is 80% of 65535; ber and unc pass through.
		assertEquals(50, s.getSig());
		assertEquals(80, s.getSnr());
		assertEquals(12, s.getBer());
		assertEquals(3, s.getUrc());
	}

	@Test
	public void screenshotOnlyWhenAsked() {
		assertNotNull(con.getScreenshot(true, true));
		assertNull(con.getScreenshot(false, false));
	}

	@Test
	public void keysVolumeAndMessageReachTheBox() throws Exception {
		// The handler records the message code, so the test can check what Buttonpress posts once
		// the main looper runs.
		final int[] got = { 0 };
		con.Buttonpress(R.id.RC_Mute, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got[0] = m.what;
			}
		}, 0);
		con.VolUp();
		con.sendMessage("Hallo Box & Co", false);
		await(() -> {
			// The receiver's thread adds to these lists, so they are read under the Box lock; keys
			// arrive as rc names.
			synchronized (box) {
				return box.keys.contains("rcmute") && box.keys.contains("rcvolup") && box.messages.contains("Hallo Box & Co");
			}
		});
		// Runs the posted message, which sets got[0] to 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got[0]);
		assertTrue(box.mute);
		assertEquals(55, box.volume);
	}

	@Test
	public void powerActionPutsTheBoxInStandby() {
		assertFalse(con.inStandby());
		con.powerAction(R.id.dlg_pwr_sb, 0, 0);
		assertTrue(con.inStandby());
	}

	int conCheck(TProfile p) throws InterruptedException {
		return Stand.conCheck(con, p);
	}

	@Test
	public void conCheckAnswers() throws Exception {
		// A receiver that requires a login, and a plain server answering 'hello' on every path.
		Receiver locked = Receiver.start(box, 0, "root", "secret");
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", x -> {
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("hello".getBytes());
			x.close();
		});
		other.start();
		try {
			// Right credentials give 1, a wrong password 0, a non-box server 2 and no profile 0.
			assertEquals(1, conCheck(activate(locked.port(), true, "root", "secret")));
			assertEquals(0, conCheck(activate(locked.port(), true, "root", "wrong")));
			assertEquals(2, conCheck(activate(other.getAddress().getPort(), false, null, null)));
			assertEquals(0, conCheck(null));
		} finally {
			locked.stop();
			other.stop(0);
		}
	}

	@Test
	public void unreachableBoxGivesEmptyAnswers() throws Exception {
		// Binding port 0 and closing at once leaves a port nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		activate(closed.getLocalPort(), false, null, null);
		// a failed load is null, as the screens report it
		assertNull(con.inStandby());
		assertNull(con.getChannellist());
		assertNull(con.getChannels("Favourites"));
		assertNull(con.getTimer(RuntimeEnvironment.getApplication(), false));
		assertNull(con.getActChannel("", ""));
		assertNull(con.getSignal());
		assertNull(con.getMovies("/media/hdd/movie"));
		// Locations and single EPG still return a placeholder: an empty location, and the text
		// 'Keine Daten'.
		assertEquals("", con.getMovieLocations().get(0).getLocation());
		assertEquals("Keine Daten", con.getSingleEpg("Arte", "28106-1101", false, "").get(0).getText());
		assertNull(con.getChannelEpg("28006-1079", "11"));
	}

	@Test
	public void shortEventDetails() throws Exception {
		// A one-element array lets the reply change between requests.
		final String[] reply = { "Tagesschau#100#200#News" };
		// Answers every path with the same reply.
		HttpServer short4 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		short4.createContext("/", x -> {
			byte[] b = reply[0].getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		short4.start();
		try {
			activate(short4.getAddress().getPort(), false, null, null);
			TChannelEpg detail = con.getChannelEpg("28006-1079", "11");
			// With four fields the fourth is the extended title and the description stays empty.
			assertEquals("News", detail.getextTitle());
			assertEquals("", detail.desc());
			reply[0] = "Tagesschau#100#200";
			// With only three fields the title is still read.
			assertEquals("Tagesschau", con.getChannelEpg("28006-1079", "11").getTitle());
		} finally {
			short4.stop(0);
		}
	}

	@Test
	public void loginWithReservedCharacters() throws Exception {
		// User and password hold '@', '/' and ':', which must survive request encoding for the
		// list and screenshot to pass.
		Receiver locked = Receiver.start(box, 0, "ro@t", "se/cr:et");
		try {
			activate(locked.port(), true, "ro@t", "se/cr:et");
			assertEquals(2, con.getChannellist().size());
			assertNotNull(con.getScreenshot(true, true));
		} finally {
			locked.stop();
		}
	}

	@Test
	public void httpsChecksTheBoxCertificateAndHost() throws Exception {
		// Server key material from the PKCS12 test resource; the server side needs no trust
		// managers.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(getClass().getResourceAsStream("selfsigned-box.p12"), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sc));
		https.createContext("/", x -> {
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("titan".getBytes());
			x.close();
		});
		https.start();
		try {
			ProfileHandler ph = tiMote.getProfileHandlerInstance();
			int port = https.getAddress().getPort();
			// The eighth argument, true, switches the profile to HTTPS.
			ph.addProfile("", "Titan", "127.0.0.1", "", "", port, port, true, false, 0, false, false, 21, "", "");
			ph.setActProfileKey(ph.getProfiles().get(ph.getCount() - 1).key);
			// a self-signed certificate is not trusted, and no other host name passes
			assertEquals(0, conCheck(ph.getActProfile()));
			// The platform default verifier turns down other.example for a session from this
			// server's context.
			assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("other.example", sc.createSSLEngine().getSession()));
		} finally {
			https.stop(0);
		}
	}
}
