package eu.cysatix.timote.helper;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Unfolds a view from the top: it grows from the scale (toX, toY) to the scale (fromX, fromY),
 * the same arguments that fold it away with ScaleAnimToHide. With show set, the view is made
 * visible first, so that it is drawn and the animation runs.
 */
public class ScaleAnimToShow extends ScaleAnimation {

	public ScaleAnimToShow(float fromX, float toX, float fromY, float toY, int duration, View view, boolean show) {
		super(toX, fromX, toY, fromY, RELATIVE_TO_SELF, 0.0f, RELATIVE_TO_SELF, 0.0f);
		setDuration(duration);
		if (show)
			view.setVisibility(View.VISIBLE);
	}
}
