package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view that reports each touch and each arrival at the bottom of its content.
 */
public class ContainerScrollView extends ScrollView {

	public interface IOnTouchEvent {
		public void onTouchEvent(MotionEvent ev);

		public void onScrollBottom();
	}

	private IOnTouchEvent mListener;

	public ContainerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIOnTouchEvent(IOnTouchEvent listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Seen here, the touch is reported even when a child goes on to take it.
		if (mListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			mListener.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Once per arrival: only a move that ends at the bottom, coming from above it, counts.
		if (mListener != null && getChildCount() > 0 && t > oldt) {
			int bottom = getChildAt(0).getHeight() - getHeight();
			if (t >= bottom && oldt < bottom) {
				mListener.onScrollBottom();
			}
		}
	}
}
