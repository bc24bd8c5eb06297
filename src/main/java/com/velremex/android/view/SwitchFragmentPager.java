/*
 * Advertisement carousel: a ViewPager of SwitchFragment pages plus a row of indicator icons that
 * mark the current page. onResume asks SystemComponent for promotions only while no beans are
 * loaded. The MSG_QUERY_PROMOTION_SUCCEED reply, handled by the handler built in getAppHandler,
 * stores the list, and loadDatas then rebuilds the icons and refreshes the adapter. The
 * page-change listener keeps the icons in step with swipes. The fragment manager comes from
 * AppFragmentObserver and is read in the constructor.
 */
package com.velremex.android.view;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velremex.android.AppFragmentObserver;
import com.velremex.android.AppHandler;
import com.velremex.android.ui.R;
import com.velremex.bean.AdvertiseBean;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;

import java.util.ArrayList;
import java.util.List;

public class SwitchFragmentPager extends BaseLinearlayout {
	private ViewPager mPager;
	private LinearLayout mContainer;
	private FragmentPagerAdapter mAdapter;
	private List<AdvertiseBean> mAdvBeans;
	private List<ImageView> mIcons = new ArrayList<ImageView>();
	private List<View> mPagerViews = new ArrayList<View>();

	public SwitchFragmentPager(Context context) {
		this(context, null);
	}

	public SwitchFragmentPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		mInflater.inflate(R.layout.scroll_view_layout, this);
		mPager = (ViewPager) findViewById(R.id.pager);
		mContainer = (LinearLayout) findViewById(R.id.indicator);
		FragmentManager fm = AppFragmentObserver.getFragmentObserver().getFragmentManager();
		mAdapter = new FragmentPagerAdapter(fm) {
			@Override
			public int getCount() {
				// Zero pages until the promotion query has returned, so the pager starts out
				// empty.
				return mAdvBeans != null ? mAdvBeans.size() : 0;
			}

			@Override
			public Fragment getItem(int id) {
				// Each position gets a new fragment, and its bean is set through loadObject before
				// the pager creates the fragment's view.
				SwitchFragment fragment = new SwitchFragment();
				fragment.loadObject(mAdvBeans.get(id));
				return fragment;
			}
		};
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIconIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void loadDatas() {
		if (mAdvBeans == null || mAdvBeans.isEmpty())
			return;
		mIcons.clear();
		mPagerViews.clear();
		// The icons are rebuilt from scratch, one ImageView per bean, so a later result replaces
		// the old icons instead of adding to them.
		mContainer.removeAllViews();
		for (AdvertiseBean bean : mAdvBeans) {
			ImageView icon = new ImageView(mContext);
			mIcons.add(icon);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.leftMargin = 5;
			mContainer.addView(icon, lp);
		}
		// notifyDataSetChanged makes getCount pick up the new list size. The icons are then marked
		// for the page the pager currently shows, which is 0 on the first load.
		mAdapter.notifyDataSetChanged();
		updateIconIndicator(mPager.getCurrentItem());
	}

	/**
	 * For example, with three icons and pos 1, index 1 gets switch_select_focus and indexes 0 and
	 * 2 get switch_select_default. A position outside 0..size-1 leaves every icon in the default
	 * image.
	 */
	private void updateIconIndicator(int pos) {
		for (int index = 0; index < mIcons.size(); index++) {
			if (index == pos)
				mIcons.get(index).setImageResource(R.drawable.switch_select_focus);
			else
				mIcons.get(index).setImageResource(R.drawable.switch_select_default);
		}
	}

	@Override
	public void onResume() {
		// Skipping the query when data is present keeps the carousel from refetching on every
		// resume.
		if (mAdvBeans == null || mAdvBeans.isEmpty())
			SystemComponent.defaultComponent().queryPromotion(mHandler);
	}

	@Override
	public AppHandler getAppHandler() {
		return new AppHandler(mActivity) {
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_PROMOTION_SUCCEED:// 查询广告
					// msg.obj is cast without a check; a null or empty list makes loadDatas return
					// early without rebuilding anything.
					mAdvBeans = (ArrayList<AdvertiseBean>) msg.obj;
					loadDatas();
					break;
				default:
					break;
				}
			}
		};
	}
}
