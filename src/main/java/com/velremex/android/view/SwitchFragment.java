/*
 * Shows one advertisement image that fills its page. loadObject stores the bean, and onCreateView
 * starts a download of the bean's web image into a RecyclingImageView wrapped in a full-size
 * LinearLayout.
 */
package com.velremex.android.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velremex.android.ui.R;
import com.velremex.android.ui.tab.BaseFragment;
import com.velremex.bean.AdvertiseBean;

import org.zw.android.framework.cache.RecyclingImageView;

public class SwitchFragment extends BaseFragment {
	private AdvertiseBean bean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The image view is created bare; with no bean it stays empty, and the layout is still
		// returned.
		RecyclingImageView img=new RecyclingImageView(getActivity());
		// loadObject should run before the view is created; bean is absent after the system
		// recreates this fragment.
		if (bean != null) {
			// mDownloader is inherited from BaseFragment.
			mDownloader.downloadBitmap(bean.getWebImage(), img, R.drawable.ic_activity_1);
		}
		LinearLayout layout = new LinearLayout(getActivity());
		// MATCH_PARENT on both axes makes the wrapper fill the whole pager page.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		layout.addView(img);
		return layout;
	}

	public void loadObject(AdvertiseBean advertise) {
		this.bean=advertise;
	}

	@Override
	public void onClick(View v) {

	}

}
