/*
 * Feeds touch gestures into the shared ImageZoomState, whose observers redraw. The last finger
 * position and the last two-finger span are kept between events, so each move is applied as a
 * change from the event before. Nothing happens until setZoomState supplies a state; after that
 * every event is consumed.
 */
package com.velremex.android.image;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch control of an ImageZoomState: one finger pans the picture, two fingers pinch to zoom
 * (between 1 and 8 times).
 */
public final class ImageZoomListener implements View.OnTouchListener {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 8f;

	private ImageZoomState mState;
	private float mLastX;
	private float mLastY;
	private float mLastSpan;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (mState == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The starting span; each later move scales the zoom by the new span divided by this
			// one.
			mLastSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on panning from where it is.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stay);
			mLastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float span = span(event);
				// A zero span (both fingers on one point) would divide by zero, so that move only
				// records the span. Example: zoom 2 with the span going from 100 to 150 px gives
				// 3, and a result above 8 is held at 8.
				if (mLastSpan > 0) {
					float zoom = mState.getZoom() * span / mLastSpan;
					mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
				}
				mLastSpan = span;
			} else {
				// The drag becomes a fraction of the view and is divided by the zoom, so at zoom 2
				// a drag across the full view width moves the pan by 0.5 of the picture.
				// Subtracting it makes the picture follow the finger.
				float dx = (event.getX() - mLastX) / view.getWidth();
				float dy = (event.getY() - mLastY) / view.getHeight();
				mState.setPan(mState.getmPanX() - dx / mState.getZoom(), mState.getmPanY() - dy / mState.getZoom());
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
