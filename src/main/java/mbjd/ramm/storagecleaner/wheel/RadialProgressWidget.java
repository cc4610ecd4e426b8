package mbjd.ramm.storagecleaner.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills with a percentage, which it shows in its centre above a secondary text.
 */
public class RadialProgressWidget extends View {
	private int currentValue = 0;
	private String secondaryText = "";
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringBounds = new RectF();

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** value: percent, 0..100 */
	public void setCurrentValue(int value) {
		currentValue = value;
		invalidate();
	}

	public void setSecondaryText(String text) {
		secondaryText = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		ringPaint.setStrokeWidth(stroke);
		ringBounds.set(stroke, stroke, size - stroke, size - stroke);
		ringPaint.setColor(Color.LTGRAY);
		canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.parseColor("#33B5E5"));
		canvas.drawArc(ringBounds, -90, 360 * currentValue / 100f, false, ringPaint);
		textPaint.setTextSize(size / 5);
		canvas.drawText(currentValue + "%", size / 2, size / 2, textPaint);
		textPaint.setTextSize(size / 12);
		canvas.drawText(secondaryText, size / 2, size / 2 + size / 6, textPaint);
	}
}
