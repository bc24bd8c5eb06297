/*
 * Shows a bottom-anchored popup listing the given menu strings, with a cancel button that closes
 * it. The constructor copies the strings into mMenuList, and the inner adapter reads its rows from
 * that list. show toggles the popup open or closed.
 */
package com.velremex.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.config.VelremexConfig;

import java.util.ArrayList;
import java.util.List;

public final class WindowSystemMenu extends WindowView implements View.OnClickListener {

	private ListView mListView;
	private List<String> mMenuList = new ArrayList<String>();
	private Activity context;
	
	public WindowSystemMenu(FragmentActivity owner, String[] menus) {
		super(owner,VelremexConfig.SCREEN_WIDTH, VelremexConfig.SCREEN_HEIGHT);
		Rect rect = new Rect();
		View frameView = owner.getWindow().getDecorView();
		frameView.getWindowVisibleDisplayFrame(rect);
		
		View view = mInfalter.inflate(R.layout.window_system_menu_layout, null);
		mListView = (ListView)view.findViewById(R.id.menu_list);
		Button bnt = (Button)view.findViewById(R.id.bnt_menu_cancel);
		// Bottom padding is the screen height minus the bottom of the visible frame, e.g. 1920 −
		// 1776 = 144 px. This keeps the list above the part of the screen outside the visible
		// frame.
		view.setPadding(0, 0, 0, VelremexConfig.SCREEN_HEIGHT-rect.bottom);
		setContentView(view);
		
		// A null array yields an empty menu with zero rows.
		if(menus!=null) {
			for(String menu : menus) {
				mMenuList.add(menu);
			}
		}
		context = owner;
		mListView.setAdapter(new MenuAdapter(owner));
		bnt.setOnClickListener(this);
	}
	
	/**
	 * A call while the popup is open dismisses it instead of showing it again.
	 */
	public void show() {
		if(!isShowing()) {
			showAtLocation(mOwner.getWindow().getDecorView(), 
					Gravity.BOTTOM, 0, 0);
		} else {
			dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bnt_menu_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 系统菜单的适配器
	 */
	private class MenuAdapter extends VelremexAdapter {
		public MenuAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return mMenuList.size();
		}

		@Override
		public String getItem(int position) {
			return mMenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call, using the outer activity as context. The row whose
			// text is exactly "删除好友" is drawn in red.
			LinearLayout layout = (LinearLayout)LayoutInflater.from(WindowSystemMenu.this.context).inflate(R.layout.system_menu_item_layout, null);
			TextView systemTv = (TextView)layout.findViewById(R.id.system_content);
			systemTv.setText(getItem(position));
			if(systemTv.getText().equals("删除好友")){
				systemTv.setTextColor(Color.RED);
			}
			
			return layout;
		}

	}
}
