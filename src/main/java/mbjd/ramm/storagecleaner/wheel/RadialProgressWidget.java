/*
 * Progress wheel that takes a percentage, turns it into degrees and an "N%" label, and draws a
 * smaller second line of text below the centre once the wheel is drawn.
 */
package mbjd.ramm.storagecleaner.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Wheel that fills with a percentage, which it shows in its centre above a secondary text.
 */
public class RadialProgressWidget extends ProgressWheel {
	private String secondaryText = "";
	private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		secondaryPaint.setColor(Color.DKGRAY);
		secondaryPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** value: percent, 0..100 */
	public void setCurrentValue(int value) {
		// Integer maths: 25 gives 25*360/100 = 90 degrees, and 51 gives 183.
		setProgress(value * 360 / 100);
		setText(value + "%");
	}

	public void setSecondaryText(String text) {
		secondaryText = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		secondaryPaint.setTextSize(size / 12);
		// Drawn after super.onDraw so it lies on top, size/6 below the centre and under the main
		// text.
		canvas.drawText(secondaryText, size / 2, size / 2 + size / 6, secondaryPaint);
	}
}
