package com.velremex.android.ui.chat;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Watches the touches an activity dispatches and reports each one to its callback, with the
 * action as state and how far the finger has moved up since it went down as distance.
 */
public class GestureObserver {

	public interface GestureCallback {
		void callback(int state, int distance, MotionEvent event);
	}

	private final Activity mActivity;
	private GestureCallback mCallback;
	private float mDownY;

	public GestureObserver(Activity activity) {
		mActivity = activity;
	}

	public void setCallback(GestureCallback callback) {
		mCallback = callback;
	}

	public void dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = event.getRawY();
		}
		if (mCallback != null && !mActivity.isFinishing()) {
			mCallback.callback(action, (int) (mDownY - event.getRawY()), event);
		}
	}
}
