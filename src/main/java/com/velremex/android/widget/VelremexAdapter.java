/*
 * Base for list adapters that gives subclasses the context, a layout inflater and the shared
 * bitmap downloader. showMessage sends text to ParentActivity.showText when the context is one,
 * otherwise to a short Toast, and does nothing when the context is null.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;

import org.zw.android.framework.IBitmapDownloader;

public abstract class VelremexAdapter extends BaseAdapter {

	protected Context mContext;
	protected IBitmapDownloader mDownloader;

	protected LayoutInflater mInflater;

	public VelremexAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mDownloader = VelremexServiceImpl.getVelremexService().getDownloader();
	}

	protected final void showMessage(String message) {
		if (mContext != null) {
			if (mContext instanceof ParentActivity) {
				((ParentActivity) mContext).showText(message);
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void clear() {

	}

	public void onDestory() {

	}
}
