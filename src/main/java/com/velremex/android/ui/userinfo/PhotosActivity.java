/*
 * Shows a user's album as a swipeable pager. setupView reads two intent extras, the list of image
 * keys ("bigImgKeys") and the starting position ("index"). It gives the list to photosAdapter and
 * opens the ViewPager at that position.
 */
package com.velremex.android.ui.userinfo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velremex.android.adapter.photosAdapter;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import java.util.ArrayList;

/**
 * 用户个人相册
 */
public final class PhotosActivity extends ParentActivity {

	private ViewPager viewPager;
	private photosAdapter imgPageAdapter;
	private int index;
	/**
	 * setupView overwrites this with the intent's list, which is null when the extra is absent.
	 */
	private ArrayList<String> bigImgKeys = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		setupView();
		mDownloader.onCancelTask();	
	}
	
	@Override
	public void onClick(View v) {
		
	}

	public void setupView() {
		// Defaults to 0, so the first page opens when no index is passed.
		index = getIntent().getIntExtra("index", 0);
		bigImgKeys = getIntent().getStringArrayListExtra("bigImgKeys");
		viewPager = (ViewPager) findViewById(R.id.atcivity_photos_viewpager);
		//用户个人相册adapter
		imgPageAdapter = new photosAdapter(PhotosActivity.this, bigImgKeys);
		viewPager.setAdapter(imgPageAdapter);
		viewPager.setCurrentItem(index);
	}
}
