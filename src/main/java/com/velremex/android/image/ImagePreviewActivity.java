/*
 * Full-screen pager over a list of image paths or URLs passed in the launching intent, with a
 * position counter and a save action. setupView reads the extras "index" and "bigImgKeys", hands
 * the list to ImagePreviewAdapter and keeps the counter in step with page changes. onClick copies
 * the current page's image into the device photo store and reports the outcome in a toast.
 */
package com.velremex.android.image;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.ui.R;
import com.velremex.utils.FileUtils;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;

public final class ImagePreviewActivity extends AppFlowActivity {
	private int index;
	private TextView imgCount;
	private ViewPager viewPager;
	private ImagePreviewAdapter imgPageAdapter;
	private ArrayList<String> bigImgKeys = new ArrayList<String>();// 图片大图地址

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_preview_layout);
		imgCount = (TextView) findViewById(R.id.photos_count);
		setupView();
		mDownloader.onCancelTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_photos_back:
			finishWithAnim();
			break;
		case R.id.bnt_photos_save:
			int id = viewPager.getCurrentItem();
			// Guards against a missing or empty list and against a page index past its end.
			if (bigImgKeys != null && !bigImgKeys.isEmpty() && id < bigImgKeys.size()) {
				String path = bigImgKeys.get(id);
				String name = "/" + path.substring(path.lastIndexOf("/") + 1);
				if (path.indexOf("http://") == 0) {
					path = mDownloader.getCacheLocalPath(path);
				}
				// If no cached copy is found, the tap does nothing and shows no toast.
				if (!StringUtils.isEmpty(path)) {
					try {
						String pathName = FileUtils.insertImageToPhotos(this,
								path, name, "Velremex");
						if (StringUtils.isEmpty(pathName)) {
							this.showShortToast("图片保存失败");
						} else {
							this.showShortToast("保存成功");
						}
					} catch (Exception e) {
						e.printStackTrace();
						this.showShortToast("图片保存失败");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public void setupView() {
		index = getIntent().getIntExtra("index", 0);
		bigImgKeys = getIntent().getStringArrayListExtra("bigImgKeys");
		viewPager = (ViewPager) this
				.findViewById(R.id.atcivity_photos_viewpager);// /获取ViewPager
		imgPageAdapter = new ImagePreviewAdapter(this, bigImgKeys);
		// The listener below captures this value once, so the counter total does not follow later
		// changes to the list.
		final int size = bigImgKeys == null ? 0 : bigImgKeys.size();
		viewPager.setAdapter(imgPageAdapter);
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {// 当页面被选中的时候，回调这个方法
				// The counter is one-based: position 0 of 5 shows "1/5".
				imgCount.setText((position + 1) + "/" + size);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		if (size > 0) {
			imgCount.setText((index + 1) + "/" + size);
		} else {
			imgCount.setText("0/0");
		}
	}
}
