/*
 * Stand-in receiver (not a real receiver's code): the state of one made-up box, shared by the
 * Titan, Enigma2 and Neutrino handlers. Loaded with Gson from a JSON file a user writes (see
 * stubs/example-box.json). Every reply is computed from these fields and every command changes
 * them; read and change them only inside synchronized (box).
 */
package stub;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Box {

	public static class Bouquet {
		public String name;
		public boolean radio;
	}

	/** An EPG event; start is in minutes relative to the time the box was loaded. */
	public static class Event {
		public int id;
		public String title = "", shortDesc = "", longDesc = "";
		public int start, duration;
		/** epoch seconds, computed by init() */
		public long begin, end;
	}

	/** id is "sid-tid" in decimal (Titan's form); ref() and hexId() give the other GUIs' forms. */
	public static class Channel {
		public String id, name;
		public boolean radio;
		public List<String> bouquets = new ArrayList<String>();
		public List<Event> events = new ArrayList<Event>();

		public int sid() { return Integer.parseInt(id.split("-")[0]); }
		public int tid() { return Integer.parseInt(id.split("-")[1]); }
		/** Enigma2-style service reference */
		public String ref() { return String.format("1:0:%d:%X:%X:1:C00000:0:0:0:", radio ? 2 : 1, sid(), tid()); }
		/** Neutrino-style 64-bit channel id in hex */
		public String hexId() { return String.format("%08x%08x", tid(), sid()); }
		/** the event running now, or null */
		public Event now() { return at(System.currentTimeMillis() / 1000); }
		public Event at(long t) {
			for (Event e : events) if (e.begin <= t && t < e.end) return e;
			return null;
		}
		/** the first event starting after the current one, or null */
		public Event next() {
			long t = System.currentTimeMillis() / 1000;
			Event n = null;
			for (Event e : events) if (e.begin > t && (n == null || e.begin < n.begin)) n = e;
			return n;
		}
	}

	/** Times are epoch seconds; in the file start/duration (minutes from load) may give them. */
	public static class Timer {
		public int id;
		public String name = "", channel, description = "", location;
		public int start, duration;
		public long begin, end;
		/** bit mask of weekdays, 0 = once */
		public int repeat;
		/** 0 record, 1 switch channel */
		public int type;
		/** 0 auto, 1 nothing, 2 standby, 3 off */
		public int afterEvent;
		/** 0 waiting, 1 prepared, 2 running, 3 ended */
		public int state;
	}

	public static class Movie {
		public String folder, file, title = "", description = "", longDesc = "", channel = "";
		public long size;
		/** length in minutes; start: when it was recorded, minutes relative to load (negative) */
		public int length, start;
		public long begin;
		public String path() { return folder + "/" + file; }
	}

	public static class Location {
		public String path, name;
		public long total, free;
	}

	/** raw values: snr, signal, agc 0..65535; ber and unc counts; snrDb in dB */
	public static class Signal {
		public int snr, signal, agc, ber, unc;
		public double snrDb;
	}

	public String name = "stand-in", model = "stub";
	public List<Bouquet> bouquets = new ArrayList<Bouquet>();
	public List<Channel> channels = new ArrayList<Channel>();
	public List<Timer> timers = new ArrayList<Timer>();
	/** ended timers (Titan's archive list) */
	public List<Timer> archive = new ArrayList<Timer>();
	public List<Movie> movies = new ArrayList<Movie>();
	/** movie folders, also empty ones; folders of movies count too (see folders()) */
	public List<String> folders = new ArrayList<String>();
	public List<Location> locations = new ArrayList<Location>();
	public Signal signal = new Signal();
	/** id of the current channel */
	public String current;
	public boolean standby, radio, mute;
	/** path of the movie last started on the box */
	public String playing;
	public int volume = 50;
	public List<String> messages = new ArrayList<String>();
	public List<String> keys = new ArrayList<String>();
	/** power commands received: standby, wakeup, restart, guirestart, poweroff ... */
	public List<String> power = new ArrayList<String>();
	/** the last message came as a popup; the last standby switch asked for HDMI-CEC (where the GUI tells) */
	public boolean popup, cec;
	public int lastId = 1000;

	public static Box load(String file) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, Box.class).init();
		}
	}

	/** Turns relative start minutes into epoch seconds and gives ids to what lacks one. */
	public Box init() {
		long now = System.currentTimeMillis() / 1000 / 60 * 60;
		for (Channel c : channels)
			for (Event e : c.events) {
				if (e.id == 0) e.id = newId();
				e.begin = now + e.start * 60L;
				e.end = e.begin + e.duration * 60L;
			}
		List<Timer> all = new ArrayList<Timer>(timers);
		all.addAll(archive);
		for (Timer t : all) {
			if (t.id == 0) t.id = newId();
			if (t.begin == 0) {
				t.begin = now + t.start * 60L;
				t.end = t.begin + t.duration * 60L;
			}
		}
		for (Movie m : movies) if (m.begin == 0) m.begin = now + m.start * 60L;
		if (current == null && !channels.isEmpty()) current = channels.get(0).id;
		return this;
	}

	public int newId() {
		return ++lastId;
	}

	public Channel channel(String id) {
		for (Channel c : channels) if (c.id.equals(id)) return c;
		return null;
	}

	public Channel current() {
		return channel(current);
	}

	public List<Channel> inBouquet(String bouquet) {
		List<Channel> l = new ArrayList<Channel>();
		for (Channel c : channels) if (c.bouquets.contains(bouquet)) l.add(c);
		return l;
	}

	public Timer timer(int id) {
		for (Timer t : timers) if (t.id == id) return t;
		return null;
	}

	public Movie movie(String path) {
		for (Movie m : movies) if (m.path().equals(path)) return m;
		return null;
	}

	/** all movie folders: the listed ones and those of the movies */
	public List<String> folders() {
		List<String> l = new ArrayList<String>(folders);
		for (Movie m : movies) if (!l.contains(m.folder)) l.add(m.folder);
		return l;
	}

	/** the location a path lies in, else the first one */
	public Location location(String path) {
		Location best = null;
		for (Location l : locations)
			if (path != null && path.startsWith(l.path) && (best == null || l.path.length() > best.path.length())) best = l;
		return best != null || locations.isEmpty() ? best : locations.get(0);
	}

	/** Prints a request and what it changed. */
	public void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
	}
}
