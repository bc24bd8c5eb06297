/*
 * Abstract LinearLayout base that gathers shared helpers for custom views: the context, an
 * inflater, an AppHandler, the framework bitmap downloader and, when the context is an
 * AppBaseActivity, that activity. It also provides toasts that ignore null text and empty
 * lifecycle hooks.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velremex.android.AppBaseActivity;
import com.velremex.android.AppHandler;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.impl.FrameworkFacade;

/**
 * 基础LinearLayout控件
 * 
 *
 */
public abstract class BaseLinearlayout extends LinearLayout {
	
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected AppHandler mHandler; //异步消息处理器
	
	protected IBitmapDownloader mDownloader; //图片下载器
	
	/**
	 * Null when the view was created with any other kind of context.
	 */
	protected AppBaseActivity mActivity;
	
	public BaseLinearlayout(Context context) {
		this(context, null);
	}

	public BaseLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		// getAppHandler can be overridden and runs here, before subclass fields are initialised.
		mHandler = getAppHandler();
		mDownloader = FrameworkFacade.getFrameworkFacade().getBitmapDownloader();
		if(mContext instanceof AppBaseActivity) {
			mActivity = (AppBaseActivity) mContext;
		}
	}
	
	public void showShortToast(String msg) {
		if(msg != null) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showLongToast(String msg) {
		if(msg != null) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public AppHandler getAppHandler() {
		return new AppHandler(getContext());
	}
	
	/**
	 * Empty defaults; subclasses override the ones they need.
	 */
	public void onResume() {}

	public void onReload() {}

	public void onDestory() {}
}
