/*
 * Shows a four-page image guide in a ViewPager and, once the user finishes it, stores the
 * "_key_guide" preference and switches to the main activity. The pages are built once in onCreate
 * and kept in mPageViews, which the adapter both adds to and removes from the pager. The
 * page-change listener shares the number counter with onPageScrolled: selecting any page other
 * than index 3 resets it and hides the enter button, while repeated scroll callbacks on index 3
 * eventually leave the guide. The enter button, shown only on index 3, leaves the same way.
 */
package com.velremex.android.ui.my;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppBaseActivity;
import com.velremex.android.ui.R;
import com.velremex.db.VelremexPreferences;

import java.util.ArrayList;

public final class UserGuideActivity extends AppBaseActivity{
	private ArrayList<View> mPageViews;
	private ViewPager mViewPager;
	TextView bntEnter;
	int mCount;
	/**
	 * Read by onKeyDown; while it keeps its default false, every key event is swallowed there.
	 */
	boolean canExit;
	private int  number=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velremex_user_guide_layout);
		
		mViewPager = (ViewPager) findViewById(R.id.velremex_user_guide_viewpager);	
		
		bntEnter = (TextView) findViewById(R.id.bnt_exit_guide);
		bntEnter.setOnClickListener(this);
		mPageViews = new ArrayList<View>();
		
		//对四个页面进行初始化
		ImageView early = new ImageView(this);
		early.setBackgroundResource(R.drawable.guide_1);
		ImageView late = new ImageView(this);
		late.setBackgroundResource(R.drawable.guide_2);
		ImageView later = new ImageView(this);
		later.setBackgroundResource(R.drawable.guide_3);
		ImageView lastest = new ImageView(this);
		lastest.setBackgroundResource(R.drawable.guide_4);
		// These indexes are the page positions, so index 3 is the last page that both listener
		// callbacks test for.
		mPageViews.add(0, early);
		mPageViews.add(1, late);
		mPageViews.add(2, later);
		mPageViews.add(3, lastest);
		
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mPageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mPageViews.get(position));
			}

			// Returns the page view itself as the key, which is why isViewFromObject can compare
			// by identity.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mPageViews.get(position));
				return mPageViews.get(position);
			}

		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Each scroll callback at the last page bumps number. The fourth one saves the
				// marker and leaves; number then passes 3 until another page is selected, so this runs once per visit.
				if (position==3) 
				{
					if (number==3) 
					{
						VelremexPreferences.getPreferences().putString(
								"_key_guide", "v2.0.0");
						AppActivityManager.switchMainActivity(UserGuideActivity.this, true, true);
					}
					number++;
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Example: swiping from 3 back to 2 resets number to 0 and hides the button, so a
				// return to page 3 needs four fresh scroll callbacks before it exits.
				if(position == 3){
					bntEnter.setVisibility(View.VISIBLE);
				}else{
					number = 0;
					bntEnter.setVisibility(View.INVISIBLE);
				}
			}

		});
		mViewPager.setCurrentItem(0);
		// The guide opens on page 0, so the button starts hidden until page 3 is selected.
		bntEnter.setVisibility(View.INVISIBLE);
	}

	public void buttonOnclick(View view) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.canExit) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		// Writes the same marker as the scroll exit in onPageScrolled, so both ways out leave the
		// same preference behind.
		if (view.getId() == R.id.bnt_exit_guide) {
			VelremexPreferences.getPreferences().putString(
					"_key_guide", "v2.0.0");
			AppActivityManager.switchMainActivity(this, true, true);
		}
	}
}
