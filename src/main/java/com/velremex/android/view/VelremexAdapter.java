/*
 * Base for list adapters. The constructor gathers the inflater, the framework's shared bitmap
 * downloader and the logged-in account, and keeps the context as mActivity when it is an Activity.
 * clear, onStop and onDestory are empty hooks for subclasses. The final helpers show toasts, parse
 * integers and copy a cached image into the photo gallery.
 */
package com.velremex.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.velremex.android.im.IMProxyImpl;
import com.velremex.utils.FileUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.impl.FrameworkFacade;

public abstract class VelremexAdapter extends BaseAdapter {
	protected Activity mActivity;

	protected Context mContext;

	protected LayoutInflater mInflater;

	protected IBitmapDownloader mDownloader;
	
	protected String mAccount;
	
	public VelremexAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mDownloader = FrameworkFacade.getFrameworkFacade().getBitmapDownloader();
		mAccount = IMProxyImpl.getLoginAccount();
		// mActivity stays null for a non-Activity context, so subclasses that use it need an
		// Activity.
		if (context instanceof Activity)
			mActivity = (Activity) context;
	}

	public void clear(){
		
	}
	
	public void onStop(){
		
	}
	
	public void onDestory(){
		
	}

	protected final void showMessage(String messages) {
		if(mContext !=null){
			Toast.makeText(mContext, messages, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns 0 for null or for any text NumberUtils rejects; for example "42" gives 42 and "abc"
	 * gives 0.
	 */
	protected final int parserInteger(Object obj){
		int i = 0;
		if(obj != null){
			 String va = obj.toString();
			if(NumberUtils.isNumber(va))
				i = Integer.valueOf(va);
		}
		return i;
	}
	
	
	/**
	 * Turns the key into a URL, asks the downloader for its local cache file and inserts that file
	 * into the photo library. A null key, an image that is not cached, an empty result or an
	 * exception each end in a failure toast.
	 */
	protected final void saveImageToPhotos(String key) {
		if(key == null) 
			showMessage("无效图片");
		else{
			 String url = ImageUtils.getURLByIconKey(key);
			String path = mDownloader.getCacheLocalPath(url);
			if (StringUtils.isEmpty(path)) {
				showMessage("无效图片");
			}else{
				try {
					String out = FileUtils.insertImageToPhotos(mContext, path, key, "Velremex");
					if (!StringUtils.isEmpty(out)) 
						showMessage("图片已保存至相册");
					else
						showMessage("图片保存失败");
				} catch (Exception e) {
					e.printStackTrace();
					showMessage("图片保存失败");
				}
			}
		}
	}
	
}
