/*
 * Stand-in receiver (not a real receiver's code): one process that answers the web interfaces of
 * all three GUIs the app speaks to, Titan (/queryraw, /query, /tmp), Enigma2 (/web, /grab, /file)
 * and Neutrino (/control, /fb, /tmp/ss_timote.png and, under /, the files beside movies), plus
 * Titan's remote-GUI socket on 127.0.0.1:22233, all from one Box loaded from a JSON file. Each
 * request and what it changed is printed.
 *
 *   java -cp <classes>:<gson.jar> stub.Receiver [dataFile] [port] [user] [password]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Receiver {
	/** fixed by the app's remote-GUI screen */
	public static final int RGUI_PORT = 22233;

	public final Box box;
	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool();
	ServerSocket rgui;

	public static void main(String[] args) throws Exception {
		Receiver r = start(args.length > 0 ? args[0] : "stubs/example-box.json", args.length > 1 ? Integer.parseInt(args[1]) : 8080,
				args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
		r.box.log("stand-in receiver on http://127.0.0.1:" + r.port() + (r.rgui != null ? ", remote GUI on port " + RGUI_PORT : ""));
	}

	public static Receiver start(String dataFile, int port, String user, String password) throws IOException {
		return start(Box.load(dataFile), port, user, password);
	}

	/** port 0 takes a free one; user null: no login needed */
	public static Receiver start(Box box, int port, String user, String password) throws IOException {
		return new Receiver(box, port, user, password);
	}

	Receiver(Box box, int port, String user, String password) throws IOException {
		this.box = box;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, port), 50);
		String login = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		HttpHandler titan = new TitanApi(box), e2 = new Enigma2Api(box), neutrino = new NeutrinoApi(box);
		HttpHandler picons = x -> {
			byte[] zip;
			synchronized (box) {
				zip = Pictures.picons(box);
			}
			send(x, 200, "application/zip", zip);
		};
		String[] paths = { "/queryraw", "/query", "/tmp", "/web", "/grab", "/file", "/control", "/fb", "/tmp/ss_timote.png", "/", "/picons" };
		HttpHandler[] handlers = { titan, titan, titan, e2, e2, e2, neutrino, neutrino, neutrino, neutrino, picons };
		for (int i = 0; i < paths.length; i++) {
			final HttpHandler h = handlers[i];
			http.createContext(paths[i], x -> {
				try {
					box.log(x.getRequestMethod() + " " + x.getRequestURI());
					if (login != null && !login.equals(x.getRequestHeaders().getFirst("Authorization"))) {
						x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
						box.log("  -> 401 login missing or wrong");
						x.sendResponseHeaders(401, -1);
					} else h.handle(x);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					x.close();
				}
			});
		}
		http.setExecutor(pool);
		http.start();
		try {
			rgui = new ServerSocket(RGUI_PORT, 5, lo);
			pool.execute(this::acceptRgui);
		} catch (IOException e) {
			box.log("remote GUI port " + RGUI_PORT + " is taken, no remote GUI: " + e.getMessage());
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		try {
			if (rgui != null) rgui.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	public static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	void acceptRgui() {
		while (!rgui.isClosed())
			try {
				Socket s = rgui.accept();
				pool.execute(() -> rgui(s));
			} catch (IOException e) {
			}
	}

	/**
	 * The client greets with ten bytes, gets a ten-digit header back, then asks for each frame
	 * with a three-digit code; each frame is a ten-digit length followed by the deflated picture.
	 */
	void rgui(Socket s) {
		try (Socket c = s) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			in.readFully(new byte[10]);
			box.log("remote GUI connected");
			out.write("0000000000".getBytes(StandardCharsets.US_ASCII));
			byte[] code = new byte[3];
			while (true) {
				in.readFully(code);
				byte[] frame;
				synchronized (box) {
					frame = Pictures.rguiFrame(box);
				}
				box.log("remote GUI request " + new String(code, StandardCharsets.US_ASCII) + " -> frame of " + frame.length + " bytes");
				out.write(String.format("%010d", frame.length).getBytes(StandardCharsets.US_ASCII));
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			box.log("remote GUI closed");
		}
	}
}
