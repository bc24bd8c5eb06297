/*
 * A bottom-docked popup sized to the screen that holds a DatePicker and a confirm button. The
 * confirm button's tag holds the picker, so the listener given to setOnclick can read the chosen
 * date from the clicked view. show() toggles the popup between shown and dismissed.
 */
package com.velremex.android.view;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.config.VelremexConfig;

public class WindowBirthChooseMenu extends WindowView implements View.OnClickListener{

	private TextView bnt;
	private View.OnClickListener onClickListener;
	private DatePicker picker;
	private int mode = -1;
	
	
	@SuppressLint("NewApi")
	public WindowBirthChooseMenu(FragmentActivity owner) {
		super(owner, VelremexConfig.SCREEN_WIDTH,
				VelremexConfig.SCREEN_HEIGHT);
		Rect rect = new Rect();
		View currentFocus = owner.getWindow().getDecorView();
		currentFocus.getWindowVisibleDisplayFrame(rect);
		View root = mInfalter.inflate(R.layout.birthday_setting_layout,
				null);
		bnt = (TextView) root.findViewById(R.id.set_ok);
		picker = (DatePicker) root.findViewById(R.id.datepicker);
		// The bottom padding lifts the content above any area hidden below the visible frame. For
		// example, a screen height of 1920 and a visible bottom of 1776 give 144 of padding.
		root.setPadding(0, 0, 0, VelremexConfig.SCREEN_HEIGHT - rect.bottom);
		setContentView(root);
		// The picker is stored as the button's tag so the click listener can reach it.
		bnt.setTag(picker);
	}
	
	public void setOnclick(View.OnClickListener onClick) {
		onClickListener = onClick;
		// The caller's listener, not this class, handles confirm clicks.
		bnt.setOnClickListener(onClickListener);
	}
	
	public void setMode(int mode) {
        this.mode = mode;
    }
	
	public void show() {
		// Calling show() while the popup is open closes it.
		if(!isShowing()){
			showAtLocation(mOwner.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
		}else{
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_ok:
			dismiss();
			break;
		}
	}

}
