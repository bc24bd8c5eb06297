/*
 * Hosts a two-page message screen in a ViewPager, with chat conversations on page 0 and system
 * messages on page 1, and an indicator image that slides under the two tab labels. A broadcast
 * receiver registered in onCreate sends reload and clear requests to the two page views, and
 * onDestroy unregisters it. tabId records the active page so that onResume reloads only that page.
 * Selecting a page updates tabId, resumes that page's view and animates the indicator. onResume
 * and onPause also resume and pause the shared downloader.
 */
package com.velremex.android.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.common.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

public final class Message_Main extends ParentActivity {

	/**
	 * These are tabId values, separate from the 0-based pager positions held in currIndex.
	 */
	static final int TAB_MESSAGE_LIST = 1;
	static final int TAB_SYSTEM_LIST = 2;
	private Button leftBtn;
	private TextView titleTxt;
	private Button rightBtn;
	private TextView leftTxt;
	private TextView rightTxt;
	private ImageView img;// 动画图片
	private int currIndex;// 当前页卡编号

	private int tabId;
	private int sreenW;
	private ViewPager viewPager;// 页卡内容

	private List<View> pageViews;// Tab页面列表

	private BroadcastReceiver mReceiver;
	private Message_Chat_Fragment view1;
	private Message_System_List_Fragment view2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_main);
		setView();
		// Statistics updates reload the chat page, system messages reload the system page,
		// delete-all clears both pages, and deleting a journey or stable group reloads both.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (action.equals("action_reload_message_statistics")) {
					view1.onReload();
				} else if (action.equals("action_recevice_system_message")) {
					view2.onReload();
				} else if (action.equals("action_delete_all_message")) {
					view1.onClear();
					view2.onClear();
				} else if (action.equals("action_delete_journey") || action.equals("action_delete_stable_group")) {
					view1.onReload();
					view2.onReload();
				} 
			}

		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_reload_message_statistics");
		intentFilter.addAction("action_recevice_system_message");
		intentFilter.addAction("action_recevice_group_message");
		intentFilter.addAction("action_recevice_pserson_message");
		intentFilter.addAction("action_delete_all_message");
		intentFilter.addAction("action_delete_journey");
		intentFilter.addAction("action_delete_stable_group");
		// Registered after setView, so view1 and view2 already exist when the first broadcast
		// reaches the receiver.
		VelremexUtils.registerAppReceiver(this, mReceiver, intentFilter);

	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.head_top_bar_title);
		leftBtn = (Button) findViewById(R.id.head_top_bar_left);
		rightBtn = (Button) findViewById(R.id.head_top_bar_right);
		leftTxt = (TextView) findViewById(R.id.child_title_left_txt);
		rightTxt = (TextView) findViewById(R.id.child_title_right_txt);

		titleTxt.setText("\u6d88\u606f");
		leftBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.GONE);
		leftTxt.setText("\u4f1a\u8bdd");
		rightTxt.setText("\u7cfb\u7edf");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sreenW = dm.widthPixels;
		img = (ImageView) findViewById(R.id.child_title_img);
		// The indicator is one tab wide, half the screen, and 8 pixels tall; on a 1080-pixel-wide
		// screen it is 540 wide.
		img.setLayoutParams(new LinearLayout.LayoutParams(sreenW / 2, 8));

		pageViews = new ArrayList<View>();
		view1 = new Message_Chat_Fragment(this);
		view2 = new Message_System_List_Fragment(this);
		// List indexes double as pager positions and as MyOnClickListner indexes: 0 is chat and 1
		// is system.
		pageViews.add(0, view1);
		pageViews.add(1, view2);

		viewPager = (ViewPager) findViewById(R.id.activity_message_viewpager);
		viewPager.setCurrentItem(0);
		leftTxt.setOnClickListener(new MyOnClickListner(0));
		rightTxt.setOnClickListener(new MyOnClickListner(1));
		setPageChange();
		// Starts on the chat tab, so the first onResume reloads view1.
		tabId = TAB_MESSAGE_LIST;
	}

	/**
	 * A tab label click only switches the pager; the page change listener then updates tabId, the
	 * page view and the indicator.
	 */
	class MyOnClickListner implements View.OnClickListener {
		int index;

		public MyOnClickListner(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible page reloads here; the other page refreshes when it is selected,
		// because onPageSelected calls its onResume.
		if(tabId == TAB_MESSAGE_LIST){
			view1.onReload();
		} else if (tabId == TAB_SYSTEM_LIST) {
			view2.onReload();
		}	
		VelremexServiceImpl.getVelremexService().getDownloader().onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VelremexServiceImpl.getVelremexService().getDownloader().onPause();
	}

	private void setPageChange() {
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's view is its own key, which is why instantiateItem returns the view
				// it added.
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// one is the indicator's x offset for page 1; with sreenW at 1080, one is 540 and two
			// is 1080.
			int one = sreenW / 2;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;

			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				switch (position) {
				case 0:
					tabId = TAB_MESSAGE_LIST;
					view1.onResume();
					// The slide's start point depends on the previous page: with sreenW at 1080,
					// going from page 1 to page 0 slides from 540 to 0, and going from page 0 to
					// page 1 slides from 0 to 540.
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 0) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1:
					tabId = TAB_SYSTEM_LIST;
					view2.onResume();
					if (currIndex == 0) {
						animation = new TranslateAnimation(0, one, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				}
				// Set only after the animation is chosen, because the start point is based on the
				// old index.
				currIndex = position;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				// The indicator takes 300 ms to slide between the tabs.
				animation.setDuration(300);
				img.startAnimation(animation);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips unregistering when no receiver was created.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
}
