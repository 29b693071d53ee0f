package eu.cysatix.timote.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Folds a view towards its top: it shrinks from the scale (fromX, fromY) to (toX, toY). With
 * vanishAfter set, the view is gone once the animation ends.
 */
public class ScaleAnimToHide extends ScaleAnimation {

	public ScaleAnimToHide(float fromX, float toX, float fromY, float toY, int duration, final View view, boolean vanishAfter) {
		super(fromX, toX, fromY, toY, RELATIVE_TO_SELF, 0.0f, RELATIVE_TO_SELF, 0.0f);
		setDuration(duration);
		if (vanishAfter) {
			setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
		}
	}
}
