/*
 * Shows a swipeable guide of four full-screen images and, once the user reaches the last one, an
 * enter button that leads to the login screen. onCreate builds the image views and hands them to a
 * pager adapter, which adds and removes those same views as pages come and go. A page-change
 * listener shows or hides the button. Pressing the button saves the current app version name in
 * preferences under the guide key, then opens login and closes the guide.
 */
package com.velremex.android.ui.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.ui.R;
import com.velremex.android.ui.base.LoginActivity;
import com.velremex.android.ui.version.VersionManager;

import java.util.ArrayList;

/**
 * Description: guide pages for new users; the enter button appears on the last page
 * and leads to the login screen.
 */
public final class UserGuideActivity extends Activity
{
	private ViewPager mViewPager;

	/**
	 * Holds the page views in display order; both the adapter and the button rule index into it,
	 * so the last page sits at index 3.
	 */
	private ArrayList<View> mPageViews;

	int mCount;

	Button bntEnter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.velremex_user_guide_layout);

		mViewPager = (ViewPager)findViewById(R.id.velremex_user_guide_viewpager);
		bntEnter = (Button)findViewById(R.id.bnt_exit_guide);

		mPageViews = new ArrayList<View>();

		ImageView image1 = new ImageView(this);
		image1.setBackgroundResource(R.drawable.guide_1);

		ImageView image2 = new ImageView(this);
		image2.setBackgroundResource(R.drawable.guide_2);

		ImageView image3 = new ImageView(this);
		image3.setBackgroundResource(R.drawable.guide_3);

		ImageView image4 = new ImageView(this);
		image4.setBackgroundResource(R.drawable.guide_4);

		mPageViews.add(0, image1);
		mPageViews.add(1, image2);
		mPageViews.add(2, image3);
		mPageViews.add(3, image4);

		mViewPager.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View view, Object obj)
			{
				// Each page's key object is the view itself (see instantiateItem), so an identity
				// comparison matches a page to its view.
				return view == obj;
			}

			@Override
			public int getCount()
			{
				return mPageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager)container).removeView(mPageViews.get(position));
			}

			// Attaches the prebuilt view for this position and returns it as the page key; the
			// views stay in the list, so a page scrolled away and back reuses the same view.
			@Override
			public Object instantiateItem(View container, int position)
			{
				((ViewPager)container).addView(mPageViews.get(position));
				return mPageViews.get(position);
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int selecter)
			{
				// Index 3 is the fourth and last page; adding or removing guide images means
				// changing this number.
				if (selecter == 3)
				{
					bntEnter.setVisibility(View.VISIBLE);
				}
				else
				{
					bntEnter.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(
					int position,
					float positionOffset,
					int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		mViewPager.setCurrentItem(0);
		// Hides the enter button directly for the starting page instead of waiting for a
		// page-change callback.
		bntEnter.setVisibility(View.INVISIBLE);
	}

	public void buttonOnclick(
			View v)
	{
		if (v.getId() == R.id.bnt_exit_guide)
		{
			String versionName = VersionManager.getVersionName(this).versionName;
			VelremexPreferences.getPreferences().putString(
					"_key_guide",
					versionName);

			/**
			 * 进入登陆页面
			 */
			Intent itent = new Intent(this, LoginActivity.class);
			startActivity(itent);
			// finish() after startActivity removes the guide from the back stack, so backing out
			// of login does not return here.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(
			int keyCode,
			KeyEvent event)
	{
		// Skips the superclass handling and reports every key as unhandled by this activity.
		return false;
	}

}
