/*
 * Base for the tab fragments. On attach it prepares a handler, an inflater and the shared bitmap
 * downloader, and keeps the host when it is an AppBaseActivity. Subclasses pass their inflated
 * view to initHeaderLayout to bind the top bar. After that, clicks on either top-bar button reach
 * the subclass's onClick. The button and title helpers do nothing until the header is bound or
 * when the layout lacks those views.
 */
package com.velremex.android.ui.tab;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velremex.android.AppBaseActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.ui.R;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.impl.FrameworkFacade;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Null when the host activity is not an AppBaseActivity.
	 */
	protected AppBaseActivity mAppActivity;
	protected AppHandler mHandler;
	protected IBitmapDownloader mDownloader;
	protected LayoutInflater mInflater;
	
	private Button bntLeft;
	private Button bntRight;
	private TextView mTitle;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Calls the overridable getAppHandler during attach, before any subclass onCreateView.
		// super.onAttach has already run, so getActivity returns the host here.
		mHandler = getAppHandler();
		mInflater = LayoutInflater.from(activity);
		mDownloader = FrameworkFacade.getFrameworkFacade().getBitmapDownloader();
		if(activity instanceof AppBaseActivity) {
			mAppActivity = (AppBaseActivity) activity;
		}
	}
	
	protected void initHeaderLayout(View view) {
		if(view != null) {
			bntLeft = (Button) view.findViewById(R.id.head_top_bar_left);
			bntRight = (Button) view.findViewById(R.id.head_top_bar_right);
			mTitle = (TextView)view.findViewById(R.id.head_top_bar_title);
			if(bntLeft != null) {
				bntLeft.setOnClickListener(this);
			}
			if(bntRight != null) {
				bntRight.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * INVISIBLE hides the button but keeps its space, so the title does not shift.
	 */
	protected final void disableLeftButton() {
		if(bntLeft != null) bntLeft.setVisibility(View.INVISIBLE);
	}
	
	protected final void disableRightButton() {
		if(bntRight != null) bntRight.setVisibility(View.INVISIBLE);
	}
	
	protected final void enableRightButtonText(String text) {
		if(bntRight != null) {
			bntRight.setVisibility(View.VISIBLE);
			bntRight.setText(text);
		}
	}
	
	protected final void enableRightButtonImage(int icon) {
		if(bntRight != null) {
			bntRight.setVisibility(View.VISIBLE);
			bntRight.setBackgroundResource(icon);
		}
	}
	
	protected final void setTitle(String text) {
		if(mTitle != null) mTitle.setText(text);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Subclasses override this to get a handler whose disposeMessage handles their own message
	 * codes.
	 */
	protected AppHandler getAppHandler() {
		return new AppHandler(getActivity());
	}
}
