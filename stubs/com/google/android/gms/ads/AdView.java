/*
 * Stand-in for Google Mobile Ads' banner view. No ad service is reached: it draws a plain banner
 * placeholder wherever the layout puts it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No request leaves the device: the placeholder is always the banner. */
	public void loadAd(AdRequest request) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.parseColor("#FFE082"));
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 2f);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint);
	}
}
