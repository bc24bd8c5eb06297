package com.velremex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * Image view that shows its picture cut to a circle.
 */
public class CirclePhotos extends RecyclingImageView {

	private final Path mClip = new Path();

	public CirclePhotos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		mClip.reset();
		mClip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
