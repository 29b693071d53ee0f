/*
 * Stand-in receiver (not a real receiver's code): the Enigma2-style web interface (/web/*, /grab,
 * /file) that the app's Enigma2 connector and its XML handlers read, written from those parsers.
 * Every reply is computed from the shared Box, and every command changes it and is logged.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Enigma2Api implements HttpHandler {

	private static final String MOVIE_REF = "1:0:0:0:0:0:0:0:0:0:", FOLDER_REF = "2:47:1:0:0:0:0:0:0:0:";
	private final Box box;

	public Enigma2Api(Box box) {
		this.box = box;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body;
		String type = "text/xml; charset=UTF-8";
		synchronized (box) {
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			String change = reply(path, q, x);
			if (path.equals("/grab")) {
				body = Pictures.screenshot(box, !"osd".equals(q.get("mode")), !"video".equals(q.get("mode")));
				type = "image/jpeg";
			} else if (path.equals("/file")) {
				Box.Movie m = box.movie(file(q.get("file")));
				// /file answers with a zero-filled body of at most 188 * 64 = 12032 bytes,
				// whatever the movie's size, whereas an Enigma2 box sends the recording's actual
				// bytes.
				body = m == null ? null : new byte[(int) Math.min(m.size, 188 * 64)];
				type = "video/mp2t";
			} else body = change == null ? null : x.toString().getBytes(StandardCharsets.UTF_8);
			if (body == null || change != null && !change.isEmpty()) box.log("  -> " + (body == null ? "404" : change));
		}
		Receiver.send(ex, body == null ? 404 : 200, type, body == null ? new byte[0] : body);
	}

	/** Writes the XML reply of a /web request into x; returns what changed ("" for nothing), null if unknown. */
	private String reply(String path, Map<String, String> q, StringBuilder x) {
		String cmd = path.startsWith("/web/") ? path.substring(5) : path;
		switch (cmd) {
		case "about": {
			Box.Location l = box.location(null);
			x.append("<e2abouts><e2about>").append(el("e2model", box.model)).append(el("e2servicename", box.current() == null ? "" : box.current().name));
			if (l != null) x.append("<e2hddinfo>").append(el("e2model", l.name)).append(el("e2capacity", gb(l.total))).append(el("e2free", gb(l.free))).append("</e2hddinfo>");
			x.append("</e2about></e2abouts>");
			return "";
		}
		case "getservices": {
			x.append("<e2servicelist>");
			if (q.get("sRef") == null) {
				for (Box.Bouquet b : box.bouquets) service(x, bouquetRef(b), b.name);
			} else {
				for (Box.Channel c : box.inBouquet(bouquetName(q.get("sRef")))) service(x, c.ref(), c.name);
			}
			x.append("</e2servicelist>");
			return "";
		}
		case "epgnow":
		case "epgnext": {
			x.append("<e2eventlist>");
			for (Box.Channel c : box.inBouquet(bouquetName(q.get("bRef")))) event(x, c, cmd.equals("epgnow") ? c.now() : c.next());
			x.append("</e2eventlist>");
			return "";
		}
		case "epgservice": {
			Box.Channel c = channelByRef(q.get("sRef"));
			x.append("<e2eventlist>");
			if (c != null) for (Box.Event e : sorted(c.events)) if (e.end > now()) event(x, c, e);
			x.append("</e2eventlist>");
			return "";
		}
		case "epgsearch": {
			String s = q.get("search") == null ? "" : q.get("search").toLowerCase();
			x.append("<e2eventlist>");
			for (Box.Channel c : box.channels)
				for (Box.Event e : sorted(c.events)) if (e.end > now() && e.title.toLowerCase().contains(s)) event(x, c, e);
			x.append("</e2eventlist>");
			return "";
		}
		case "getcurrent": {
			Box.Channel c = box.current();
			x.append("<e2currentserviceinformation><e2eventlist>");
			if (c != null) {
				event(x, c, c.now());
				if (c.next() != null) event(x, c, c.next());
			}
			x.append("</e2eventlist></e2currentserviceinformation>");
			return "";
		}
		case "zap": {
			Box.Channel c = channelByRef(q.get("sRef"));
			if (c != null) box.current = c.id;
			return result(x, c != null, c != null ? "current channel " + c.name : "no such channel");
		}
		case "timerlist": {
			x.append("<e2timerlist>");
			for (Box.Timer t : box.timers) timer(x, t);
			x.append("</e2timerlist>");
			return "";
		}
		case "timeraddbyeventid": {
			Box.Channel c = channelByRef(q.get("sRef"));
			Box.Event e = null;
			if (c != null) for (Box.Event ev : c.events) if (String.valueOf(ev.id).equals(q.get("eventid"))) e = ev;
			if (e == null) return result(x, false, "no such event");
			Box.Timer t = new Box.Timer();
			t.id = box.newId();
			t.channel = c.id;
			t.name = e.title;
			t.description = e.shortDesc;
			t.begin = e.begin;
			t.end = e.end;
			t.location = opt(q.get("dirname"));
			box.timers.add(t);
			return result(x, true, "timer added: " + t.name);
		}
		case "timeradd":
		case "timerchange": {
			Box.Channel c = channelByRef(q.get("sRef"));
			Box.Timer t = cmd.equals("timeradd") ? new Box.Timer() : findTimer(q.get("channelOld"), q.get("beginOld"), q.get("endOld"));
			if (c == null || t == null) return result(x, false, c == null ? "no such channel" : "no such timer");
			try {
				t.begin = Long.parseLong(q.get("begin"));
				t.end = Long.parseLong(q.get("end"));
				t.repeat = num(q.get("repeated"));
				t.type = num(q.get("justplay"));
				t.afterEvent = num(q.get("afterevent"));
			} catch (NumberFormatException nfe) {
				return result(x, false, "bad number: " + nfe.getMessage());
			}
			t.channel = c.id;
			t.name = q.get("name") == null ? "" : q.get("name");
			t.description = q.get("description") == null ? "" : q.get("description");
			t.location = opt(q.get("dirname"));
			if (t.id == 0) {
				t.id = box.newId();
				box.timers.add(t);
			}
			return result(x, true, (cmd.equals("timeradd") ? "timer added: " : "timer changed: ") + t.name);
		}
		case "timerdelete": {
			Box.Timer t = findTimer(q.get("sRef"), q.get("begin"), q.get("end"));
			if (t != null) box.timers.remove(t);
			return result(x, t != null, t != null ? "timer deleted: " + t.name : "no such timer");
		}
		case "movielist": {
			String dir = dir(q.get("dirname") != null ? q.get("dirname") : box.locations.isEmpty() ? "/media/hdd/movie" : box.locations.get(0).path);
			Box.Location l = box.location(dir);
			x.append("<e2movielist>");
			if (l != null && dir.length() > dir(l.path).length()) movie(x, FOLDER_REF + dir + "/../", "..", "", "", "", 0, "", dir + "/../", 0);
			for (String f : box.folders())
				if (!dir(f).equals(dir) && dir.equals(Paths.get(dir(f)).getParent() + ""))
					movie(x, FOLDER_REF + dir(f) + "/", Paths.get(dir(f)).getFileName() + "", "", "", "", 0, "", dir(f) + "/", 0);
			for (Box.Movie m : box.movies)
				if (dir(m.folder).equals(dir)) movie(x, MOVIE_REF + m.path(), m.title, m.description, m.longDesc, m.channel, m.begin, String.format("%d:%02d", m.length / 60, m.length % 60), m.path(), m.size);
			x.append("</e2movielist>");
			return "";
		}
		case "moviedelete": {
			Box.Movie m = box.movie(file(q.get("sRef")));
			if (m != null) {
				box.movies.remove(m);
				if (box.location(m.folder) != null) box.location(m.folder).free += m.size;
			}
			return result(x, m != null, m != null ? "movie deleted: " + m.path() : "no such movie");
		}
		case "mediaplayerplay": {
			Box.Movie m = box.movie(file(q.get("file")));
			if (m != null) box.playing = m.path();
			return result(x, m != null, m != null ? "playing " + m.path() : "no such movie");
		}
		case "getlocations":
			x.append("<e2locations>");
			for (Box.Location l : box.locations) x.append(el("e2location", l.path));
			x.append("</e2locations>");
			return "";
		case "signal": {
			Box.Signal s = box.signal;
			x.append("<e2frontendstatus>").append(el("e2snrdb", String.format("%.2f dB", s.snrDb))).append(el("e2snr", s.snr * 100 / 65535 + " %"))
					.append(el("e2ber", s.ber + "")).append(el("e2acg", s.agc * 100 / 65535 + " %")).append("</e2frontendstatus>");
			return "";
		}
		case "message": {
			String text = q.get("text") == null ? "" : q.get("text");
			box.messages.add(text);
			return result(x, true, "message: " + text);
		}
		case "remotecontrol": {
			String key = q.get("command") == null ? "" : q.get("command");
			box.keys.add(key);
			String change = "key " + key;
			// Only keys 113 to 116 change state here: 115 and 114 move the volume by 5 within
			// 0..100, 113 flips mute and 116 flips standby. Every other key is only recorded,
			// whereas a real box acts on each key it knows.
			if (key.equals("115") || key.equals("114")) {
				box.volume = Math.max(0, Math.min(100, box.volume + (key.equals("115") ? 5 : -5)));
				change += ", volume " + box.volume;
			} else if (key.equals("113")) {
				box.mute = !box.mute;
				change += ", mute " + box.mute;
			} else if (key.equals("116")) {
				box.standby = !box.standby;
				change += ", standby " + box.standby;
			}
			return result(x, true, change);
		}
		case "powerstate": {
			String change = "";
			String s = q.get("newstate");
			if (s != null) {
				String[] words = {"standby", "poweroff", "restart", "guirestart", "wakeup", "standby"};
				int n = num(s);
				if (n < 0 || n >= words.length) return result(x, false, "unknown power state " + s);
				box.power.add(words[n]);
				// Restart and guirestart (2 and 3) are only recorded and leave standby as it was,
				// unlike a real box, which restarts and stops answering for a while.
				box.standby = n == 0 ? !box.standby : n == 4 ? false : n == 1 || n == 5 || box.standby;
				change = words[n] + ", standby " + box.standby;
			}
			x.append("<e2powerstate>").append(el("e2instandby", box.standby + "")).append("</e2powerstate>");
			return change;
		}
		case "/grab":
		case "/file":
			return "";
		default:
			return null;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static String el(String name, String value) {
		String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + v + "</" + name + ">";
	}

	private static String opt(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int num(String s) {
		return s == null || s.isEmpty() || s.equals("False") ? 0 : Integer.parseInt(s.trim());
	}

	private static String gb(long bytes) {
		return String.format("%.1f GB", bytes / 1e9);
	}

	/** A path without a trailing '/' and with "." and ".." resolved. */
	private static String dir(String p) {
		String d = Paths.get(p).normalize().toString();
		return d.length() > 1 && d.endsWith("/") ? d.substring(0, d.length() - 1) : d;
	}

	/** The file path of a movie reference (the part after its last ':'), or the path itself. */
	private static String file(String ref) {
		return ref == null ? "" : ref.substring(ref.lastIndexOf(':') + 1);
	}

	private static String bouquetRef(Box.Bouquet b) {
		return "1:7:" + (b.radio ? 2 : 1) + ":0:0:0:0:0:0:0:FROM BOUQUET \"" + b.name + "\" ORDER BY bouquet";
	}

	private static String bouquetName(String ref) {
		return ref != null && ref.indexOf('"') >= 0 ? ref.substring(ref.indexOf('"') + 1, ref.lastIndexOf('"')) : ref;
	}

	private Box.Channel channelByRef(String ref) {
		for (Box.Channel c : box.channels) if (c.ref().equals(ref == null ? null : ref.trim())) return c;
		return null;
	}

	private Box.Timer findTimer(String ref, String begin, String end) {
		Box.Channel c = channelByRef(ref);
		for (Box.Timer t : box.timers)
			if (c != null && c.id.equals(t.channel) && String.valueOf(t.begin).equals(begin) && String.valueOf(t.end).equals(end)) return t;
		return null;
	}

	private static List<Box.Event> sorted(List<Box.Event> events) {
		List<Box.Event> l = new ArrayList<Box.Event>(events);
		l.sort((a, b) -> Long.compare(a.begin, b.begin));
		return l;
	}

	private static String result(StringBuilder x, boolean ok, String text) {
		x.append("<e2simplexmlresult>").append(el("e2state", ok ? "True" : "False")).append(el("e2statetext", text)).append("</e2simplexmlresult>");
		return text;
	}

	private static void service(StringBuilder x, String ref, String name) {
		x.append("<e2service>").append(el("e2servicereference", ref)).append(el("e2servicename", name)).append("</e2service>");
	}

	/** One event of channel c; e == null gives the entry of a channel without EPG (id "None"). */
	private static void event(StringBuilder x, Box.Channel c, Box.Event e) {
		x.append("<e2event>").append(el("e2eventid", e == null ? "None" : e.id + "")).append(el("e2eventtitle", e == null ? "None" : e.title))
				.append(el("e2eventdescription", e == null ? "None" : e.shortDesc)).append(el("e2eventdescriptionextended", e == null ? "None" : e.longDesc))
				.append(el("e2eventstart", e == null ? "None" : e.begin + "")).append(el("e2eventduration", e == null ? "None" : e.end - e.begin + ""))
				.append(el("e2eventcurrenttime", now() + "")).append(el("e2eventremaining", e == null ? "None" : Math.max(0, e.end - now()) + ""))
				.append(el("e2eventservicereference", c.ref())).append(el("e2eventservicename", c.name)).append("</e2event>");
	}

	private void timer(StringBuilder x, Box.Timer t) {
		Box.Channel c = box.channel(t.channel);
		Box.Location l = box.location(t.location);
		// e2disabled is always 0 in this stub, while Enigma2 reports 1 for a timer the user has
		// disabled.
		x.append("<e2timer>").append(el("e2servicereference", c == null ? t.channel : c.ref())).append(el("e2servicename", c == null ? "" : c.name))
				.append(el("e2eit", t.id + "")).append(el("e2name", t.name)).append(el("e2description", t.description.isEmpty() ? "NONE" : t.description))
				.append(el("e2disabled", "0")).append(el("e2timebegin", t.begin + "")).append(el("e2timeend", t.end + ""))
				.append(el("e2justplay", t.type + "")).append(el("e2afterevent", t.afterEvent + ""))
				.append(el("e2location", t.location != null ? t.location : l != null ? l.path : "/media/hdd/movie"))
				.append(el("e2state", t.state + "")).append(el("e2repeated", t.repeat + "")).append("</e2timer>");
	}

	private static void movie(StringBuilder x, String ref, String title, String desc, String longDesc, String channel, long time, String length, String file, long size) {
		x.append("<e2movie>").append(el("e2servicereference", ref)).append(el("e2title", title)).append(el("e2description", desc))
				.append(el("e2descriptionextended", longDesc)).append(el("e2servicename", channel)).append(el("e2time", time + ""))
				.append(el("e2length", length)).append(el("e2filename", file)).append(el("e2filesize", size + "")).append("</e2movie>");
	}
}
