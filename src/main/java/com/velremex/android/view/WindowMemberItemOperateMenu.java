/*
 * Shows a full-screen popup that lists caller-supplied strings as menu rows above a cancel button,
 * anchored to the bottom of the owner's window. Each row is built by the inner adapter, which
 * reads the list, the mode and the click listener at the moment the row is created. Rows are
 * tagged with their position and given the mode as their view id, so one shared listener can tell
 * which item was picked and in which context. The cancel button and a second call to show both
 * dismiss the popup.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.config.VelremexConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员操作菜单
 *
 */
public class WindowMemberItemOperateMenu extends WindowView implements
		View.OnClickListener {
	

	private ListView mListView;
	private List<String> mMenuList = new ArrayList<String>();
	private Activity context;
	private int mode = -1; 
	private View.OnClickListener onClickListener;
	
	public WindowMemberItemOperateMenu(FragmentActivity owner,List<String> menuList ) {
		super(owner, VelremexConfig.SCREEN_WIDTH, VelremexConfig.SCREEN_HEIGHT);
		
		Rect rect = new Rect();
		//获取窗口可见区域
		View decorView = owner.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(rect);
		
		View rootView = mInfalter.inflate(R.layout.window_system_menu_layout, null);
		mListView = (ListView)rootView.findViewById(R.id.menu_list);
		Button bnt = (Button)rootView.findViewById(R.id.bnt_menu_cancel);
		
		// Pads the bottom by the gap between the screen height and the visible frame's bottom (for
		// example, 1920 - 1800 = 120 px), so the rows sit above the part of the screen outside the
		// visible frame.
		rootView.setPadding(0, 0, 0, VelremexConfig.SCREEN_HEIGHT-rect.bottom);
		setContentView(rootView);
		
		if(menuList != null){
			// A null list keeps the empty default, so the menu shows zero rows.
			mMenuList = menuList;
		}
		this.context = owner;
		mListView.setAdapter(new MenuAdapter(owner));
		
		bnt.setOnClickListener(this);
	}
	
	public void setOnItemClick(AdapterView.OnItemClickListener listener){
		mListView.setOnItemClickListener(listener);
	}
	
	public void setOnclick(View.OnClickListener listener){
		this.onClickListener = listener;
	}
	
	/**
	 * The default of -1 is used unless this is called before rows are built.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * Toggles: the first call shows the popup at the bottom of the owner's decor view, and the
	 * next call dismisses it.
	 */
	public void show() {
		if (!isShowing()) {
			showAtLocation(mOwner.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		} else {
			dismiss();
		}
	}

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
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.system_menu_item_layout, null);
			TextView tv = (TextView)layout.findViewById(R.id.system_content);
			tv.setText( getItem(position));
			
			// Only an exact text match turns red.
			if(tv.getText().equals("删除好友")){
				tv.setTextColor(Color.RED);
			}
			
			// A listener set after rows are built does not reach those rows, so setOnclick should
			// come before show.
			layout.setTag(position);
			layout.setId(mode);
			
			layout.setOnClickListener(onClickListener);
			
			return layout;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button's id is handled here.
		switch(v.getId()){
		case R.id.bnt_menu_cancel:
			this.dismiss();
			break;
		}
	}

}
