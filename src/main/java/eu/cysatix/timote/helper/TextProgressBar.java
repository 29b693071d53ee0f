package eu.cysatix.timote.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar with a text drawn in its middle, e.g. "Loading 25%".
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private Paint textPaint;

	public TextProgressBar(Context context) {
		super(context);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2, y, textPaint);
	}

	/**
	 * May be called from a background thread; the bar is redrawn on the UI thread.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		postInvalidate();
	}
}
