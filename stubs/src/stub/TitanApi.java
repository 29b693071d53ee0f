/*
 * Stand-in receiver (not a real receiver's code): Titan's web interface (/queryraw, /query and
 * the pictures under /tmp), written from the app's own Titan connector. Replies are '#'-separated
 * lines computed from the Box; commands change it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the receiver's HTTP queries from the shared in-memory Box rather than from real hardware,
 * handling each request while holding the Box's lock. Picture paths under /tmp return generated
 * JPEGs. Every other path has its /queryraw or /query prefix stripped, is URL-decoded and split on
 * '&', then goes by its first field to answer, or to message when it starts with "message=".
 * Replies are '#'-separated text built from Box fields, and commands such as switch, delrectimer,
 * rectimersend or sendrc change the Box and log the change. The screenshot stays cached in shot
 * until the next getshoot replaces it.
 */
public class TitanApi implements HttpHandler {
	static final List<String> AFTER = Arrays.asList("auto", "nothing", "standby", "off");
	/** the box's timer state (waiting, prepared, running, ended) in Titan's numbering (0 waiting, 1 running, 2 done, 3 error) */
	static final int[] STATE = { 0, 0, 1, 2 };
	final Box box;
	byte[] shot;

	public TitanApi(Box box) {
		this.box = box;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String raw = x.getRequestURI().getRawPath();
		if (x.getRequestURI().getRawQuery() != null) raw += "?" + x.getRequestURI().getRawQuery();
		synchronized (box) {
			if (raw.equals("/tmp/screenshot.jpg")) {
				if (shot == null) shot = Pictures.screenshot(box, true, true);
				Receiver.send(x, 200, "image/jpeg", shot);
			} else if (raw.equals("/tmp/titanlcd.jpg")) {
				Receiver.send(x, 200, "image/jpeg", Pictures.lcd(box));
			} else if (raw.startsWith("/tmp/")) {
				Receiver.send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String q = raw.substring(raw.startsWith("/queryraw") ? 9 : 6);
				// some requests come with the whole query encoded, '?' and '&' included
				boolean whole = q.toUpperCase().startsWith("%3F");
				if (whole) q = dec(q);
				if (q.startsWith("?")) q = q.substring(1);
				String[] a = q.split("&", -1);
				if (!whole) for (int i = 0; i < a.length; i++) a[i] = dec(a[i]);
				String reply = q.startsWith("message=") ? message(whole ? q.substring(8) : dec(q.substring(8))) : answer(a);
				Receiver.send(x, 200, "text/html; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	String message(String m) {
		box.messages.add(m);
		box.log("  -> message shown: " + m);
		return "ok";
	}

	static String flat(String s) {
		return s == null ? "" : s.replace("\n", " ");
	}

	static String event(Box.Event e) {
		return flat(e.title) + "#" + e.begin + "#" + e.end + "#" + flat(e.shortDesc) + "#" + flat(e.longDesc) + "#" + e.id;
	}

	static String header(Box.Channel c) {
		return "BeginNewChannel#" + c.name + "#" + c.sid() + "#" + c.tid() + "\n";
	}

	static List<Box.Event> events(Box.Channel c, long from, long to) {
		List<Box.Event> l = new ArrayList<Box.Event>();
		for (Box.Event e : c.events) if (e.end > from && e.begin < to) l.add(e);
		l.sort(Comparator.comparingLong(e -> e.begin));
		return l;
	}

	static String timers(List<Box.Timer> list, Box box) {
		StringBuilder sb = new StringBuilder();
		for (Box.Timer t : list) {
			Box.Channel c = box.channel(t.channel);
			sb.append(t.begin).append('#').append(t.end).append('#').append(t.type).append('#').append(t.repeat).append('#').append(flat(t.name))
					.append('#').append(t.channel.replace('-', '#')).append('#').append(STATE[t.state]).append('#').append(t.location == null ? "" : t.location)
					.append('#').append(t.id).append('#').append(c == null ? "" : c.name).append('#').append(t.afterEvent).append('\n');
		}
		return sb.toString();
	}

	String answer(String[] a) {
		String cmd = a[0];
		long now = System.currentTimeMillis() / 1000;
		StringBuilder sb = new StringBuilder();
		Box.Channel c = a.length > 2 ? box.channel(a[1] + "-" + a[2]) : null;
		Box.Location loc = box.locations.isEmpty() ? null : box.locations.get(0);
		switch (cmd) {
		case "getsysteminfo":
			return "titan#" + box.model + "#" + box.name;
		case "boxstatus":
			return box.standby ? "standby" : "running";
		case "getconfig":
			return "rec_streampath#" + (loc == null ? "" : loc.path) + "<br>\n";
		case "getrecfreesize":
			if (loc == null) return "no data";
			return loc.path + "#" + loc.total + "#" + loc.free + "#" + (loc.total == 0 ? 0 : (loc.total - loc.free) * 100 / loc.total) + " %";
		case "getsignal":
			Box.Signal s = box.signal;
			return s.ber + "#" + s.unc + "#" + s.signal + "#" + s.snr * 100 / 65535;
		case "getbouquet":
			for (Box.Bouquet b : box.bouquets) sb.append(b.name).append('#').append(b.radio).append('\n');
			return sb.toString();
		case "getbouquetchannel":
			for (Box.Channel ch : box.inBouquet(a.length > 1 ? a[1] : ""))
				sb.append(ch.name).append('#').append(ch.radio ? 1 : 0).append('#').append(ch.sid()).append('#').append(ch.tid()).append('\n');
			return sb.toString();
		case "getbouquetepg":
			long from = a.length > 3 ? Long.parseLong(a[3]) : now, to = a.length > 4 ? Long.parseLong(a[4]) : now + 4 * 3600;
			for (Box.Channel ch : box.inBouquet(a.length > 1 ? a[1] : "")) {
				sb.append(header(ch));
				for (Box.Event e : events(ch, from, to)) sb.append(event(e)).append('\n');
			}
			return sb.toString();
		case "getsingleepg":
			if (c != null) for (Box.Event e : events(c, now, Long.MAX_VALUE)) sb.append(event(e)).append('\n');
			return sb.length() == 0 ? "no data" : sb.toString();
		case "getepgsearch":
			String w = a.length > 1 ? a[1].toLowerCase() : "";
			for (Box.Channel ch : box.channels) {
				StringBuilder hits = new StringBuilder();
				for (Box.Event e : events(ch, now, Long.MAX_VALUE))
					if (!w.isEmpty() && (e.title + " " + e.shortDesc).toLowerCase().contains(w)) hits.append(event(e)).append('\n');
				if (hits.length() > 0) sb.append(header(ch)).append(hits);
			}
			return sb.length() == 0 ? "no data" : sb.toString();
		case "getepg":
			if (c != null) for (Box.Event e : c.events) if (a.length > 3 && String.valueOf(e.id).equals(a[3])) return event(e);
			return "no data";
		case "getaktservice":
			Box.Channel cur = box.current();
			if (cur == null) return "no data";
			Box.Event e = cur.now();
			return cur.name + "#" + (cur.radio ? 1 : 0) + "#" + cur.sid() + "#" + cur.tid() + "#" + (cur.bouquets.isEmpty() ? "" : cur.bouquets.get(0)) + "#"
					+ (box.standby ? "standby" : "running") + "#" + (e == null ? "0###" : e.id + "#" + e.begin + "#" + flat(e.title) + "#" + e.end);
		case "switch":
			if (c == null) return "ERROR: no such channel";
			box.current = c.id;
			box.radio = c.radio;
			box.log("  -> zapped to " + c.name);
			return "ok";
		case "getrectimer":
			return timers(box.timers, box);
		case "getrectimerarchive":
			return timers(box.archive, box);
		case "delrectimer":
			Box.Timer t = a.length > 1 && a[1].matches("\\d+") ? box.timer(Integer.parseInt(a[1])) : null;
			if (t == null) return "ERROR: no such timer";
			box.timers.remove(t);
			box.log("  -> timer deleted: " + t.name);
			return "ok";
		case "rectimersend":
			return sendTimer(a);
		case "getmoviefilelist":
			String dir = a.length > 1 ? a[1].replaceAll("/+$", "") : "";
			boolean root = false;
			for (Box.Location l : box.locations) root |= l.path.equals(dir);
			if (!root) sb.append("..#0\n");
			for (String f : box.folders())
				if (f.startsWith(dir + "/") && f.indexOf('/', dir.length() + 1) < 0) sb.append(f.substring(dir.length() + 1)).append("#0\n");
			for (Box.Movie m : box.movies) if (m.folder.equals(dir)) sb.append(m.file).append("#1\n");
			return sb.toString();
		case "getmovieepg":
			Box.Movie m = a.length > 1 ? box.movie(a[1]) : null;
			if (m == null) return "Error in query string";
			return flat(m.title) + "\n" + flat(m.description) + "\n" + m.longDesc;
		case "delmoviefile":
			Box.Movie d = a.length > 3 ? box.movie(a[1] + "/" + a[3]) : null;
			if (d == null) return "ERROR: no such file";
			box.movies.remove(d);
			Box.Location dl = box.location(d.folder);
			if (dl != null) dl.free += d.size;
			box.log("  -> movie deleted: " + d.path());
			return "ok";
		case "videoplay":
			box.playing = a.length > 2 ? a[2] : null;
			box.log("  -> playing " + box.playing);
			return "ok";
		case "getshoot":
			String mode = a.length > 1 ? a[1] : "0";
			shot = Pictures.screenshot(box, !mode.equals("3"), !mode.equals("2"));
			return "<html><body><a href=\"shoot.html\">/tmp/screenshot.jpg</a></body></html>";
		case "sendrc":
			return key(a.length > 1 ? a[1] : "");
		case "standby":
		case "poweroff":
		case "restart":
		case "guirestart":
			box.power.add(cmd);
			box.standby = cmd.equals("standby") ? !box.standby : cmd.equals("poweroff");
			box.log("  -> " + cmd + (box.standby ? ", now in standby" : ", now running"));
			return "<html><body>" + cmd + "</body></html>";
		default:
			return "Error in query string";
		}
	}

	String key(String k) {
		box.keys.add(k);
		String change = "key " + k;
		switch (k) {
		case "rcvolup":
			box.volume = Math.min(100, box.volume + 5);
			break;
		case "rcvoldown":
			box.volume = Math.max(0, box.volume - 5);
			break;
		case "rcmute":
			box.mute = !box.mute;
			break;
		case "rcpower":
			box.standby = !box.standby;
			break;
		case "rctvradio":
			box.radio = !box.radio;
			// fall through: the box shows the first channel of the other kind
		case "rcchup":
		case "rcchdown":
			List<Box.Channel> l = new ArrayList<Box.Channel>();
			for (Box.Channel ch : box.channels) if (ch.radio == box.radio) l.add(ch);
			if (l.isEmpty()) break;
			int i = l.indexOf(box.current());
			i = k.equals("rctvradio") ? 0 : (i + (k.equals("rcchup") ? 1 : l.size() - 1)) % l.size();
			box.current = l.get(i).id;
			change += ", now on " + l.get(i).name;
			break;
		}
		box.log("  -> " + change + ", volume " + box.volume + (box.mute ? " muted" : "") + (box.standby ? ", standby" : "") + (box.radio ? ", radio" : ", tv"));
		return "ok";
	}

	String sendTimer(String[] a) {
		Map<String, String> p = new HashMap<String, String>();
		for (String s : a) if (s.contains("=")) p.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		SimpleDateFormat f = new SimpleDateFormat("HH:mm dd-MM-yyyy");
		Box.Channel c = box.channel(p.get("sid") + "-" + p.get("tid"));
		if (c == null) return "ERROR: no such channel";
		long begin, end;
		try {
			begin = f.parse(p.get("begin")).getTime() / 1000;
			end = f.parse(p.get("end")).getTime() / 1000;
		} catch (ParseException | NullPointerException e) {
			return "ERROR: bad time";
		}
		if (end <= begin) return "ERROR: end before begin";
		String node = p.get("node");
		Box.Timer t = node != null && node.matches("\\d+") ? box.timer(Integer.parseInt(node)) : null;
		boolean added = t == null;
		if (added) {
			t = new Box.Timer();
			t.id = box.newId();
			t.location = box.locations.isEmpty() ? null : box.locations.get(0).path;
			box.timers.add(t);
		}
		t.name = p.getOrDefault("name", "");
		t.channel = c.id;
		t.begin = begin;
		t.end = end;
		t.type = "switch channel".equals(p.get("type")) ? 1 : 0;
		t.repeat = p.getOrDefault("repeat", "0").matches("\\d+") ? Integer.parseInt(p.get("repeat")) : 0;
		t.afterEvent = Math.max(0, AFTER.indexOf(p.get("afterevent")));
		box.log("  -> timer " + (added ? "added" : "changed") + ": " + t.id + " " + t.name + " on " + c.name + " " + p.get("begin") + " - " + p.get("end"));
		return "ok";
	}
}
