package eu.cysatix.timote.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import eu.cysatix.timote.R;

/**
 * Common look of the app's lists and input fields.
 */
public class comStyles {

	/**
	 * Thin blue dividers between the rows; no cache colour, so the list keeps its background
	 * while scrolling.
	 */
	public static void styleList(Context ctx, ListView lv) {
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDivider(new ColorDrawable(ctx.getResources().getColor(R.color.holoo_blue_light)));
		lv.setDividerHeight(1);
	}

	/**
	 * Puts a clear button ("x") at the right end of the field; touching it empties the field.
	 */
	public static void setX(final EditText et, Context ctx) {
		final Drawable x = ctx.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		et.setCompoundDrawables(null, null, x, null);
		et.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > et.getWidth() - et.getPaddingRight() - x.getIntrinsicWidth()) {
					et.setText("");
					return true;
				}
				return false;
			}
		});
	}
}
