/*
 * Custom view that draws a light grey full ring, a blue arc over it and a centred text, all sized
 * from the shorter side of the view. The setters store a value and call invalidate, so onDraw
 * reads the fields on the next frame. While spinning, each onDraw schedules another one 30 ms
 * later until stopSpinning clears the flag.
 */
package mbjd.ramm.storagecleaner.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel whose arc shows a progress in degrees (0..361) around a text; while spinning, a short arc
 * turns round instead.
 */
public class ProgressWheel extends View {
	private int progress = 0;
	private String text = "";
	private boolean isSpinning = false;
	/**
	 * Start of the moving arc in degrees; it is kept between frames so that each frame moves the
	 * arc on from where the last one left it.
	 */
	private int spinAngle = 0;
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void spin() {
		isSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		isSpinning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		arcPaint.setStrokeWidth(stroke);
		// The oval is inset by a full stroke width, and the stroke is drawn centred on the oval,
		// so it stays inside the view: for a size of 240 the stroke is 20 and the oval spans 20 to
		// 220.
		arcBounds.set(stroke, stroke, size - stroke, size - stroke);
		arcPaint.setColor(Color.LTGRAY);
		canvas.drawArc(arcBounds, 0, 360, false, arcPaint);
		arcPaint.setColor(Color.parseColor("#33B5E5"));
		if (isSpinning) {
			// Subtracting 90 puts angle 0 at the top; each frame adds 10 degrees, so one full turn
			// takes 36 frames, about 1.1 s at 30 ms each.
			canvas.drawArc(arcBounds, spinAngle - 90, 90, false, arcPaint);
			spinAngle = (spinAngle + 10) % 360;
			postInvalidateDelayed(30);
		} else {
			canvas.drawArc(arcBounds, -90, progress, false, arcPaint);
		}
		textPaint.setTextSize(size / 5);
		canvas.drawText(text, size / 2, size / 2 + size / 15, textPaint);
	}
}
