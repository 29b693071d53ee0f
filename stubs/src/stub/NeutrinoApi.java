/*
 * Stand-in receiver (not a real receiver's code): the Neutrino web interface as the app's
 * Neutrino connector reads it, /control/* (JSON replies for format=json, else the older text
 * replies) and /fb, plus the files the app fetches beside them: the screenshot written to /tmp
 * and the .xml and .jpg beside each movie. Written from the app's own parsers (Neutrino.java, its
 * Gson classes and XML handlers). Every reply is computed from the shared Box, every command
 * changes it and is logged.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NeutrinoApi implements HttpHandler {

	final Box box;
	final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/** Neutrino's timer type (1..8) and repeat code per timer id, which Box has no field for */
	final Map<Integer, Integer> types = new HashMap<Integer, Integer>(), repeats = new HashMap<Integer, Integer>();
	/** screenshots taken, by the path they are fetched under */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public NeutrinoApi(Box box) {
		this.box = box;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		String host = x.getRequestHeaders().getFirst("Host");
		Object reply;
		synchronized (box) {
			reply = answer(path, q, host == null ? "127.0.0.1" : host.split(":")[0]);
		}
		if (reply == null) {
			box.log("  -> 404");
			Receiver.send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (reply instanceof byte[]) {
			Receiver.send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) reply);
		} else {
			String type = reply instanceof JsonObject ? "application/json" : path.endsWith(".xml") || "true".equals(q.get("xml")) ? "text/xml" : "text/plain";
			String s = reply instanceof JsonObject ? gson.toJson((JsonObject) reply) : reply.toString();
			Receiver.send(x, 200, type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** "a=1&b&c=%20" in order; a part without "=" is a key with an empty value */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
			}
		return q;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** the first key of the query, as in "zapto?<id>" */
	static String first(Map<String, String> q) {
		return q.isEmpty() ? "" : q.keySet().iterator().next();
	}

	Object answer(String path, Map<String, String> q, String host) {
		boolean json = "json".equals(q.get("format"));
		Box.Channel cur = box.current();
		switch (path) {
		case "/control/info":
			return "Neutrino stand-in receiver\n" + box.name + "\n";
		case "/control/standby":
			if (q.containsKey("on") || q.containsKey("off")) {
				box.standby = q.containsKey("on");
				box.cec = "on".equals(q.get("cec"));
				box.power.add(box.standby ? "standby" : "wakeup");
				box.log("  standby " + (box.standby ? "on" : "off") + ", cec " + q.get("cec"));
				return "ok";
			}
			return box.standby ? "on" : "off";
		case "/control/shutdown":
		case "/control/reboot":
		case "/control/restart":
			String cmd = path.endsWith("shutdown") ? "poweroff" : path.endsWith("reboot") ? "restart" : "guirestart";
			box.power.add(cmd);
			if (cmd.equals("poweroff")) box.standby = true;
			box.log("  power: " + cmd);
			return "ok";
		case "/control/getmode":
			return box.radio ? "radio" : "tv";
		case "/control/setmode":
			box.radio = q.containsKey("radio");
			box.log("  mode: " + (box.radio ? "radio" : "tv"));
			return "ok";
		case "/control/zapto":
			if (first(q).isEmpty()) return cur == null ? "" : cur.hexId();
			Box.Channel to = byHex(first(q));
			if (to == null) return "error";
			box.current = to.id;
			box.radio = to.radio;
			box.log("  zapped to " + to.name);
			return "ok";
		case "/control/build_live_url":
			return "http://" + host + ":31339/id=" + (cur == null ? "" : cur.hexId());
		case "/control/getonidsid":
			return cur == null ? "" : cur.hexId();
		case "/control/channellist": {
			StringBuilder sb = new StringBuilder();
			for (Box.Channel c : box.channels) sb.append(c.hexId()).append(' ').append(c.name).append('\n');
			return sb.toString();
		}
		case "/control/getbouquets":
			return bouquets(json);
		case "/control/getbouquet":
			return bouquet(q, json);
		case "/control/getchannel": {
			if (!json) return cur == null ? "" : cur.hexId();
			JsonObject data = new JsonObject();
			JsonArray a = new JsonArray();
			if (cur != null) a.add(channel(cur, "true".equals(q.get("epg"))));
			data.add("channel", a);
			return ok(data);
		}
		case "/control/epg":
			return epg(q);
		case "/control/epgsearch":
			return search(q.get("search"));
		case "/control/timer":
		case "/fb/timer.dbox2":
			return timer(q, json);
		case "/control/config": {
			JsonObject data = new JsonObject();
			String rec = box.locations.isEmpty() ? "/" : box.locations.get(0).path;
			data.addProperty("network_nfs_recordingdir", rec);
			data.addProperty("network_nfs_dir_0", rec);
			return ok(data);
		}
		case "/control/getdir": {
			JsonArray a = new JsonArray();
			for (Box.Location l : box.locations) {
				JsonObject d = new JsonObject();
				d.addProperty("dir", l.path);
				a.add(d);
			}
			JsonObject data = new JsonObject();
			data.add("dirs", a);
			return ok(data);
		}
		case "/control/file":
			return "list".equals(q.get("action")) ? files(q.get("path")) : null;
		case "/control/exec":
			return q.containsKey("free") ? free() : null;
		case "/control/signal":
			return String.format("sig:%4d\nsnr:%4d\nber:%4d\n", box.signal.signal * 100 / 65535, box.signal.snr * 100 / 65535, box.signal.ber);
		// The picture is drawn from the box's state and kept in memory, where file() serves it
		// back under the same /tmp path through this server, while a real Neutrino box captures
		// its actual screen into that file.
		case "/control/screenshot": {
			boolean osd = "1".equals(q.get("osd")), tv = "1".equals(q.get("video"));
			String file = "/tmp/" + q.get("name") + ".png";
			files.put(file, Pictures.encode(Pictures.screen(box, 720, 576, tv, osd), "png"));
			box.log("  screenshot written to " + file + (tv ? ", with TV" : "") + (osd ? ", with OSD" : ""));
			return "ok";
		}
		case "/control/rcem":
			return key(first(q));
		case "/control/message": {
			String m = q.containsKey("popup") ? q.get("popup") : q.get("nmsg");
			if (m == null) return "error";
			box.messages.add(m);
			box.popup = q.containsKey("popup");
			box.log("  message (" + (q.containsKey("popup") ? "popup" : "nmsg") + "): " + m);
			return "ok";
		}
		default:
			return file(path);
		}
	}

	Box.Channel byHex(String hex) {
		for (Box.Channel c : box.channels) if (c.hexId().equals(hex)) return c;
		return null;
	}

	/** the bouquets of the current mode, numbered by their place in the box's list */
	Object bouquets(boolean json) {
		StringBuilder sb = new StringBuilder();
		JsonArray a = new JsonArray();
		for (int i = 0; i < box.bouquets.size(); i++) {
			Box.Bouquet b = box.bouquets.get(i);
			if (b.radio != box.radio) continue;
			sb.append(i + 1).append(' ').append(b.name).append('\n');
			JsonObject o = new JsonObject();
			o.addProperty("number", "" + (i + 1));
			o.addProperty("name", b.name);
			a.add(o);
		}
		if (!json) return sb.toString();
		JsonObject data = new JsonObject();
		data.add("bouquets", a);
		return ok(data);
	}

	/** the channels of bouquet n; the numbers span both modes, so the mode parameter is not needed */
	Object bouquet(Map<String, String> q, boolean json) {
		int n;
		try {
			n = Integer.parseInt(q.get("bouquet"));
		} catch (RuntimeException e) {
			return json ? fail() : "";
		}
		List<Box.Channel> list = n < 1 || n > box.bouquets.size() ? new ArrayList<Box.Channel>() : box.inBouquet(box.bouquets.get(n - 1).name);
		StringBuilder sb = new StringBuilder();
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i + 1).append(' ').append(list.get(i).hexId()).append(' ').append(list.get(i).name).append('\n');
			a.add(channel(list.get(i), "true".equals(q.get("epg"))));
		}
		if (!json) return sb.toString();
		JsonObject data = new JsonObject();
		data.add("channels", a);
		return ok(data);
	}

	JsonObject channel(Box.Channel c, boolean epg) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.hexId());
		o.addProperty("shortId", c.hexId().substring(4));
		o.addProperty("name", c.name);
		if (epg && c.now() != null) o.add("firstEPG", event(c.now()));
		if (epg && c.next() != null) o.add("secondEPG", event(c.next()));
		return o;
	}

	JsonObject event(Box.Event e) {
		long now = System.currentTimeMillis() / 1000;
		JsonObject o = new JsonObject();
		o.addProperty("eventid", "" + e.id);
		o.addProperty("startTime", Pictures.hhmm(e.begin));
		o.addProperty("timeTotal", "" + (e.end - e.begin) / 60);
		o.addProperty("percentage", "" + Math.max(0, Math.min(100, (now - e.begin) * 100 / Math.max(1, e.end - e.begin))));
		o.addProperty("description", e.title);
		o.addProperty("info1", e.shortDesc);
		o.addProperty("info2", e.longDesc);
		return o;
	}

	Object epg(Map<String, String> q) {
		StringBuilder sb = new StringBuilder();
		if (q.containsKey("ext")) {
			// the running event of each channel: id, start and duration in seconds, event id, title
			for (Box.Channel c : box.channels) {
				Box.Event e = c.now();
				if (e != null) sb.append(String.format("%s %d %d %d %s\n", c.hexId(), e.begin, e.end - e.begin, e.id, e.title));
			}
			return sb.toString();
		}
		if (q.containsKey("eventid")) {
			for (Box.Channel c : box.channels)
				for (Box.Event e : c.events)
					if (("" + e.id).equals(q.get("eventid"))) return e.title + "\n" + e.shortDesc + "\n" + e.longDesc + "\n";
			return "";
		}
		if ("true".equals(q.get("xml"))) {
			Box.Channel c = byHex(q.get("channelid"));
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<epglist>\n");
			if (c != null) {
				sb.append(tag("channel_id", c.hexId())).append(tag("channel_name", c.name));
				for (Box.Event e : c.events) {
					sb.append("<prog>").append(tag("eventid", "" + e.id)).append(tag("start_sec", "" + e.begin))
							.append(tag("start_t", Pictures.hhmm(e.begin))).append(tag("date", new SimpleDateFormat("dd.MM.yyyy").format(new Date(e.begin * 1000))))
							.append(tag("stop_sec", "" + e.end)).append(tag("stop_t", Pictures.hhmm(e.end))).append(tag("duration_min", "" + (e.end - e.begin) / 60));
					if ("true".equals(q.get("details")))
						sb.append(tag("description", e.title)).append(tag("info1", e.shortDesc)).append(tag("info2", e.longDesc));
					sb.append("</prog>\n");
				}
			}
			return sb.append("</epglist>\n").toString();
		}
		return null;
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + "</" + name + ">";
	}

	/** events not yet ended whose title holds the text, in any case; duration in minutes */
	JsonObject search(String text) {
		long now = System.currentTimeMillis() / 1000;
		JsonArray a = new JsonArray();
		for (Box.Channel c : box.channels)
			for (Box.Event e : c.events)
				if (text != null && e.end > now && e.title.toLowerCase().contains(text.toLowerCase())) {
					JsonObject o = new JsonObject();
					o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(e.begin * 1000)));
					o.addProperty("time", Pictures.hhmm(e.begin));
					o.addProperty("duration", "" + (e.end - e.begin) / 60);
					o.addProperty("epgtitle", e.title);
					o.addProperty("info1", e.shortDesc);
					o.addProperty("info2", e.longDesc);
					o.addProperty("channel_id", c.hexId());
					o.addProperty("channelname", c.name);
					o.addProperty("eventid", "" + e.id);
					a.add(o);
				}
		JsonObject data = new JsonObject();
		data.add("epgsearch", a);
		return ok(data);
	}

	/** Neutrino's type: kept from the request, else zap (3) for a switch timer and record (5) */
	int type(Box.Timer t) {
		return types.containsKey(t.id) ? types.get(t.id) : t.type == 1 ? 3 : 5;
	}

	/** Neutrino's repeat code: kept from the request, else weekday bits from 512 on, plus 256 */
	int repeat(Box.Timer t) {
		return repeats.containsKey(t.id) ? repeats.get(t.id) : t.repeat == 0 ? 0 : (t.repeat << 9) + 256;
	}

	Object timer(Map<String, String> q, boolean json) {
		String action = q.get("action");
		if (action == null) return json ? timers() : timerLines();
		Box.Timer t = "new".equals(action) ? new Box.Timer() : box.timer(toInt(q.get("id"), -1));
		if (t == null) return "error";
		if ("remove".equals(action)) {
			box.timers.remove(t);
			box.log("  timer " + t.id + " (" + t.name + ") deleted");
			return "ok";
		}
		if ("new".equals(action)) {
			t.id = box.newId();
			box.timers.add(t);
		}
		Box.Channel c = byHex(q.get("channel_id"));
		if (c != null) t.channel = c.id;
		if (q.containsKey("alarm")) t.begin = toLong(q.get("alarm"));
		if (q.containsKey("stop")) t.end = toLong(q.get("stop"));
		if (q.containsKey("msg")) t.name = q.get("msg");
		if (q.containsKey("rec_dir")) t.location = q.get("rec_dir");
		if (q.containsKey("type")) {
			types.put(t.id, toInt(q.get("type"), 5));
			t.type = types.get(t.id) == 3 ? 1 : 0;
		}
		if (q.containsKey("rep")) {
			int rep = toInt(q.get("rep"), 0);
			repeats.put(t.id, rep);
			t.repeat = rep > 256 ? (rep - 256) >> 9 & 127 : 0;
		}
		box.log("  timer " + t.id + " " + (action.equals("new") ? "added" : "changed") + ": " + t.name + ", " + new Date(t.begin * 1000) + " - "
				+ new Date(t.end * 1000) + ", channel " + t.channel + ", type " + type(t) + ", repeat " + repeat(t) + ", dir " + t.location);
		return "ok";
	}

	static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	JsonObject timers() {
		JsonArray list = new JsonArray();
		for (Box.Timer t : box.timers) {
			Box.Channel c = box.channel(t.channel);
			int type = type(t);
			JsonObject o = new JsonObject();
			o.addProperty("id", "" + t.id);
			o.addProperty("type_number", "" + type);
			o.addProperty("channel_id", c == null ? "" : c.hexId());
			o.addProperty("channel_name", c == null ? "" : c.name);
			o.addProperty("title", t.name);
			if (type == 4) o.addProperty("status", t.name);
			if (type == 6) o.addProperty("message", t.name);
			if (type == 8) o.addProperty("plugin", t.name);
			o.addProperty("recording_dir", t.location == null ? "" : t.location);
			JsonObject rep = new JsonObject();
			rep.addProperty("number", "" + repeat(t));
			o.add("repeat", rep);
			o.add("alarm", time(t.begin));
			o.add("stop", time(t.end));
			list.add(o);
		}
		JsonObject config = new JsonObject();
		config.addProperty("pre_delay", "0");
		config.addProperty("post_delay", "0");
		JsonObject timer = new JsonObject();
		timer.add("config", config);
		timer.add("timer_list", list);
		JsonArray a = new JsonArray();
		a.add(timer);
		JsonObject data = new JsonObject();
		data.add("timer", a);
		return ok(data);
	}

	static JsonArray time(long t) {
		JsonObject o = new JsonObject();
		o.addProperty("text", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(t * 1000)));
		o.addProperty("time", Pictures.hhmm(t));
		o.addProperty("digits", "" + t);
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	/** one line a timer: id, type, repeat, repeat count, alarm, announce, stop, channel id */
	String timerLines() {
		StringBuilder sb = new StringBuilder();
		for (Box.Timer t : box.timers) {
			Box.Channel c = box.channel(t.channel);
			sb.append(String.format("%d %d %d 0 %d %d %d %s\n", t.id, type(t), repeat(t), t.begin, t.begin, t.end, c == null ? "0" : c.hexId()));
		}
		return sb.toString();
	}

	/** the movies and subfolders of a folder */
	JsonObject files(String path) {
		String dir = path == null ? "/" : Paths.get(path).normalize().toString();
		JsonArray a = new JsonArray();
		String prefix = dir.endsWith("/") ? dir : dir + "/";
		Set<String> subs = new LinkedHashSet<String>();
		for (String f : box.folders())
			if (f.startsWith(prefix)) subs.add(prefix + f.substring(prefix.length()).split("/")[0]);
		for (String s : subs) a.add(entry(s.substring(s.lastIndexOf('/') + 1), s, "dir"));
		for (Box.Movie m : box.movies)
			if (m.folder.equals(dir)) a.add(entry(m.file, m.path(), "file"));
		JsonObject data = new JsonObject();
		data.add("filelist", a);
		return ok(data);
	}

	static JsonObject entry(String name, String full, String type) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("fullname", full);
		o.addProperty("typeStr", type);
		return o;
	}

	/** df-like: device, size, used, available, use%, mounted on (the location's path) */
	String free() {
		StringBuilder sb = new StringBuilder("Filesystem Size Used Available Use% Mounted on\n");
		int i = 1;
		for (Box.Location l : box.locations)
			sb.append(String.format("/dev/sda%d %s %s %s %d%% %s\n", i++, human(l.total), human(l.total - l.free), human(l.free),
					l.total == 0 ? 0 : (l.total - l.free) * 100 / l.total, l.path));
		return sb.toString();
	}

	static String human(long bytes) {
		return String.format(java.util.Locale.US, "%.1fG", bytes / 1073741824.0);
	}

	/**
	 * Every key is recorded, but only volume up and down (in steps of 5, kept within 0 to 100),
	 * mute and power change the box's state here, while a real box acts on any key as if it came
	 * from the remote.
	 */
	String key(String k) {
		box.keys.add(k);
		if (k.equals("KEY_VOLUMEUP")) box.volume = Math.min(100, box.volume + 5);
		if (k.equals("KEY_VOLUMEDOWN")) box.volume = Math.max(0, box.volume - 5);
		if (k.equals("KEY_MUTE")) box.mute = !box.mute;
		if (k.equals("KEY_POWER")) box.standby = !box.standby;
		box.log("  key " + k + ", volume " + box.volume + (box.mute ? " (mute)" : "") + (box.standby ? ", standby" : ""));
		return "ok";
	}

	/** a screenshot taken, or the .xml or .jpg beside a movie */
	Object file(String path) {
		if (files.containsKey(path)) return files.get(path);
		for (Box.Movie m : box.movies) {
			String base = m.path().replaceAll("\\.[^./]*$", "");
			if (path.equals(base + ".jpg")) return Pictures.cover(m);
			if (path.equals(base + ".xml"))
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<recording>" + tag("channelname", m.channel) + tag("epgtitle", m.title)
						+ tag("info1", m.description) + tag("info2", m.longDesc) + tag("length", "" + m.length) + "</recording>\n";
		}
		return null;
	}

	static JsonObject ok(JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "true");
		o.add("data", data);
		return o;
	}

	static JsonObject fail() {
		JsonObject o = new JsonObject();
		o.addProperty("success", "false");
		return o;
	}
}
