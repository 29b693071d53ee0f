package eu.cysatix.timote.quickactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of action items shown at a view, e.g. a list row. A click on an item reports the item's
 * position (the order of the addActionItem calls) and its action id, then closes the popup.
 */
public class QuickAction {
	public static final int VERTICAL = 1;

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private int orientation;
	private int count = 0;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

	/**
	 * orientation VERTICAL lists the items one below the other (icon left of the title), any
	 * other value puts them side by side (icon above the title).
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;

		track = new LinearLayout(context);
		track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside and the back key close the popup.
		window.setBackgroundDrawable(new ColorDrawable(Color.rgb(0x30, 0x30, 0x30)));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		final int pos = count++;
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);

		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setTextSize(16);
		item.setPadding(pad, pad, 2 * pad, pad);
		item.setCompoundDrawablePadding(pad);
		item.setClickable(true);
		if (orientation == VERTICAL) {
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		} else {
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		}

		// Pressed items light up, so a touch is seen before the popup closes.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0x33, 0xb5, 0xe5)));
		states.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		item.setBackgroundDrawable(states);

		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				dismiss();
			}
		});

		track.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * Shows the popup below the anchor, or above it when there is no room below.
	 */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
