package eu.cysatix.timote.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intents that hand content to other apps: IMDb lookups and sharing.
 */
public class IntentFactory {

	/**
	 * Opens a title search in the IMDb app. Throws ActivityNotFoundException on start when the app
	 * is missing; callers then fall back to getIMDBIWeb.
	 */
	public static Intent getIMDbApp(String title) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("imdb:///find?q=" + Uri.encode(title.trim())));
	}

	/**
	 * Opens a title search on the IMDb web site.
	 */
	public static Intent getIMDBIWeb(String title) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.imdb.com/find?q=" + Uri.encode(title.trim())));
	}

	/**
	 * Shares plain text with the given subject.
	 */
	public static Intent getSharingI(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Shares a picture. The bitmap is stored in the media store so that the receiving app can
	 * read it; returns null when there is no bitmap or it cannot be stored.
	 */
	public static Intent fireImageSharingIntent(Context ctx, Bitmap b) {
		if (b == null)
			return null;
		String uri;
		try {
			uri = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), b, "tiMote screenshot", null);
		} catch (Exception e) {
			return null;
		}
		if (uri == null)
			return null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		return intent;
	}
}
