/*
 * Shows a four-row menu dialog and routes each tap to one OnMenuMyClickListener. onCreate binds
 * all four rows to this dialog's onClick, which picks the listener method by view id. The same
 * listener also gets the menu view a single time, after its first layout pass, when its size is
 * known.
 */
package com.velremex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velremex.android.ui.R;

/**
 * A journey's menu: its group, costs, team and my own details. A pick closes the menu and calls
 * the matching listener method; onLayoutFinish gets the menu's view once it has been laid out.
 */
public class MyDialogMenu extends Dialog implements View.OnClickListener {

	/**
	 * Must not be null: it is called for the layout and for every tap with no check.
	 */
	private final OnMenuMyClickListener listener;

	public MyDialogMenu(Context context, OnMenuMyClickListener listener) {
		super(context, R.style.mydialog);
		this.listener = listener;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_dialog_menu);
		findViewById(R.id.widget_dialog_menu_group).setOnClickListener(this);
		findViewById(R.id.widget_dialog_menu_cost).setOnClickListener(this);
		findViewById(R.id.widget_dialog_menu_team).setOnClickListener(this);
		findViewById(R.id.widget_dialog_menu_info).setOnClickListener(this);
		// Declared final so the anonymous layout listener below can capture it.
		final View menu = findViewById(R.id.widget_dialog_menu_layout);
		menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Unregistering first keeps onLayoutFinish to one call; without it every later
				// layout pass would call it again.
				menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listener.onLayoutFinish(menu);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The menu closes before the listener runs, and it closes on any click even when the id
		// matches none of the four rows.
		dismiss();
		int id = v.getId();
		if (id == R.id.widget_dialog_menu_group) {
			listener.onMyGroupClick();
		} else if (id == R.id.widget_dialog_menu_cost) {
			listener.onMyCostClick();
		} else if (id == R.id.widget_dialog_menu_team) {
			listener.onMyTeamClick();
		} else if (id == R.id.widget_dialog_menu_info) {
			listener.onMyInfoClick();
		}
	}
}
