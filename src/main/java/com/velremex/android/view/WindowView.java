package com.velremex.android.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.velremex.android.ui.R;

/**
 * Base of the app's popup windows: a focusable popup of the given size over its owner screen,
 * closed by a touch outside its content or by back.
 */
public abstract class WindowView extends PopupWindow {

	protected Activity mOwner;

	protected LayoutInflater mInfalter;

	public WindowView(Activity owner, int width, int height) {
		super(width, height);
		mOwner = owner;
		mInfalter = LayoutInflater.from(owner);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background lets the popup see outside touches and back presses.
		setBackgroundDrawable(new ColorDrawable(owner.getResources().getColor(R.color.window_view_bg)));
	}
}
