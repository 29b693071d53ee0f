/*
 * Stand-in receiver (not a real receiver's code): draws the pictures that a box would give, from
 * the box's state: GUI screenshots, Titan's LCD image and remote-GUI frames, movie covers and a
 * picons zip with one image per channel id. Headless java.awt + ImageIO.
 */
package stub;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Pictures {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** a colour of its own for each name */
	static Color color(String s) {
		return Color.getHSBColor((s == null ? 0 : s.hashCode() & 0xff) / 255f, 0.6f, 0.7f);
	}

	static String hhmm(long t) {
		return new SimpleDateFormat("HH:mm").format(new Date(t * 1000));
	}

	/** the TV picture and/or the OSD info bar of the current channel; call under synchronized (box) */
	static BufferedImage screen(Box box, int w, int h, boolean tv, boolean osd) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Box.Channel c = box.current();
		String name = c == null ? "-" : c.name;
		g.setColor(box.standby || !tv ? Color.BLACK : color(name));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 8));
		if (tv && !box.standby) g.drawString(name, w / 10, h / 3);
		if (osd) {
			Box.Event e = c == null ? null : c.now();
			g.setColor(new Color(20, 30, 80));
			g.fillRect(0, h * 3 / 4, w, h / 4);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, h / 20));
			g.drawString(name + (box.radio ? " (Radio)" : "") + "   vol " + box.volume + (box.mute ? " mute" : ""), w / 20, h * 4 / 5 + h / 40);
			if (e != null) {
				g.drawString(hhmm(e.begin) + " - " + hhmm(e.end) + "  " + e.title, w / 20, h * 9 / 10);
				long now = System.currentTimeMillis() / 1000;
				g.setColor(Color.YELLOW);
				g.fillRect(w / 20, h * 19 / 20, (int) ((w * 9 / 10) * (now - e.begin) / Math.max(1, e.end - e.begin)), h / 60 + 1);
			}
		}
		g.dispose();
		return img;
	}

	static byte[] encode(BufferedImage img, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** a GUI screenshot as JPEG */
	public static byte[] screenshot(Box box, boolean tv, boolean osd) {
		return encode(screen(box, 720, 576, tv, osd), "jpg");
	}

	/** Titan's LCD image: clock, channel and event on a small display */
	public static byte[] lcd(Box box) {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0, 40, 60));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.CYAN);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 48));
		g.drawString(hhmm(System.currentTimeMillis() / 1000), 90, 80);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
		Box.Channel c = box.current();
		if (box.standby) g.drawString("Standby", 20, 150);
		else if (c != null) {
			g.drawString(c.name, 20, 150);
			Box.Event e = c.now();
			if (e != null) g.drawString(e.title, 20, 190);
		}
		g.dispose();
		return encode(img, "jpg");
	}

	/**
	 * A remote-GUI frame: the 440x330 screen as ARGB ints in little-endian byte order, deflated.
	 * Stored without compression, so a frame is always well above the client's minimum size.
	 */
	public static byte[] rguiFrame(Box box) {
		BufferedImage img = screen(box, 440, 330, true, true);
		byte[] raw = new byte[440 * 330 * 4];
		int i = 0;
		for (int y = 0; y < 330; y++)
			for (int x = 0; x < 440; x++) {
				int p = img.getRGB(x, y) | 0xff000000;
				raw[i++] = (byte) p;
				raw[i++] = (byte) (p >> 8);
				raw[i++] = (byte) (p >> 16);
				raw[i++] = (byte) (p >>> 24);
			}
		Deflater d = new Deflater(Deflater.NO_COMPRESSION);
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		while (!d.finished()) out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}

	/** a movie's cover as JPEG */
	public static byte[] cover(Box.Movie m) {
		BufferedImage img = new BufferedImage(200, 280, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color(m.title));
		g.fillRect(0, 0, 200, 280);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SERIF, Font.BOLD, 20));
		g.drawString(m.title, 10, 140);
		g.dispose();
		return encode(img, "jpg");
	}

	/** a channel's picon as PNG */
	public static byte[] picon(Box.Channel c) {
		BufferedImage img = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color(c.name));
		g.fillRect(0, 0, 100, 60);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		g.drawString(c.name, 5, 35);
		g.dispose();
		return encode(img, "png");
	}

	/** all picons in a zip, one "<channel id>.png" each */
	public static byte[] picons(Box box) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (Box.Channel c : box.channels) {
				z.putNextEntry(new ZipEntry(c.id + ".png"));
				z.write(picon(c));
				z.closeEntry();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
