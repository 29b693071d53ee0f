package eu.cysatix.timote.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import eu.cysatix.timote.R;
import eu.cysatix.timote.tiMote;

/**
 * Small conversions shared by the connectors and screens.
 */
public class Utils {

	/** Weekday bits of Titan and Enigma2 timers, Monday first. */
	private static final int[] DaysE2 = {1,2,4,8,16,32,64};
	/** Weekday bits of Neutrino timers, Monday first. */
	private static final int[] DaysNeutrino = {512,1024,2048,4096,8192,16384,32768};

	/**
	 * Formats a byte count as gigabytes with two decimals, e.g. 1610612736 gives "1.50 GB".
	 */
	public static String bytesToGigabyte(long bytes) {
		return String.format("%.2f GB", bytes / 1073741824.0);
	}

	/**
	 * Percent-encodes '&' and '#', which would end a query value early, e.g. "A & B" gives
	 * "A %26 B". The callers encode spaces and plus signs on the whole URL.
	 */
	public static String escapeQueryText(String text) {
		return text.replace("&", "%26").replace("#", "%23");
	}

	/**
	 * Escapes the backslash of every backslash-u that does not start a real unicode escape (four
	 * hex digits), so that Gson reads it as text instead of failing on a path such as C:(backslash)user.
	 * Real escapes and already escaped backslashes stay as they are. Null stays null.
	 */
	public static String escapeFakeUnicode(String content) {
		if (content == null)
			return null;
		return content.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\u(?![0-9a-fA-F]{4})", "$1\\\\\\\\u");
	}

	/**
	 * The factor that scales the bitmap to the width of the image view, or to the display width
	 * while the view has not been laid out.
	 */
	public static float getBitmapScalingFactor(Bitmap bm, ImageView iv, int dispWidth) {
		int width = iv.getWidth() > 0 ? iv.getWidth() - iv.getPaddingLeft() - iv.getPaddingRight() : dispWidth;
		return (float) width / (float) bm.getWidth();
	}

	public static Bitmap ScaleBitmap(Bitmap bm, float factor) {
		int width = Math.max(1, Math.round(bm.getWidth() * factor));
		int height = Math.max(1, Math.round(bm.getHeight() * factor));
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * The text for a timer's repeat value, read as the repeat dialog writes it for the active
	 * profile's GUI. Titan and Enigma2 (GUI 0 and 2): one bit per weekday, 31 for work days and
	 * 127 for daily. Otherwise Neutrino: 1 to 5 name a repeat mode, higher values carry one bit
	 * per weekday from 512 on. 0 is once.
	 */
	public static String getRepeated(Context ctx, int repeat) {
		CharSequence[] daysShort = ctx.getResources().getTextArray(R.array.ary_weekd_short);
		int gui = tiMote.getProfileHandlerInstance().getActProfile().gui;
		String text = "";

		if (gui == 0 || gui == 2) {
			if (repeat == 31 || repeat == (31 << 8))
				return ctx.getString(R.string.txt_workdays);
			if (repeat == 127 || repeat == (127 << 8))
				return ctx.getString(R.string.txt_daily);
			for (int i = 0; i < DaysE2.length; i++) {
				if ((repeat & DaysE2[i]) == DaysE2[i])
					text = text + (text.isEmpty() ? "" : ", ") + daysShort[i];
			}
		} else {
			if (repeat >= 1 && repeat <= 5)
				return ctx.getResources().getStringArray(R.array.ary_neutrino_repeatwd)[repeat - 1];
			for (int i = 0; i < DaysNeutrino.length; i++) {
				if ((repeat & DaysNeutrino[i]) == DaysNeutrino[i])
					text = text + (text.isEmpty() ? "" : ", ") + daysShort[i];
			}
		}
		return text.isEmpty() ? ctx.getString(R.string.txt_once) : text;
	}
}
