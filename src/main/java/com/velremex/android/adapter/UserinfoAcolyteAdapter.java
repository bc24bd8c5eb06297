/*
 * Shows Parties as rows with a name, a type label picked by persontype and an avatar downloaded
 * from the icon key. Data enters only through loadPartiesList, which copies the entries into
 * partiesList and calls notifyDataSetChanged. Each getView inflates a new row with the inherited
 * mInflater and starts the avatar through the inherited mDownloader, passing the callback below.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.api.Parties;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 团员列表信息显示
 * 
 */
public final class UserinfoAcolyteAdapter extends VelremexAdapter {

	private final List<Parties> partiesList = new ArrayList<Parties>();
	/**
	 * Indexed by persontype: 0, 1 and 2 select a label. Any other value throws
	 * ArrayIndexOutOfBoundsException, and a null persontype throws NullPointerException at
	 * intValue.
	 */
	private String[] types = new String[] { "成人", "小孩", "老人" };

	/**
	 * 构造方法
	 * @param context 上下文引用
	 */
	public UserinfoAcolyteAdapter(final Activity context) {
		super(context);
		partiesList.clear();
	}

	@Override
	public int getCount() {
		return partiesList.size();
	}

	@Override
	public Parties getItem(final int position) {
		return partiesList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		// convertView is not reused; every call inflates and looks up a fresh row.
		Parties item = getItem(position);
		//获得布局
		View view = mInflater.inflate(R.layout.activity_userinfo_all_item, null);
		
		//获得组件
		RecyclingImageView img = (RecyclingImageView) view.findViewById(R.id.activity_userinfo_all_item_img);
		
		TextView name = (TextView) view.findViewById(R.id.activity_userinfo_all_item_name);
		TextView content = (TextView) view.findViewById(R.id.activity_userinfo_all_item_content);
		
		//给组件设置图标
		name.setText(item.getName());
		content.setText("类型：" + types[item.getPersontype().intValue()]);
		//设置用户头像
		String key = item.getIcon();
		// Without an icon key no download starts, and the gravatar drawable is set as the
		// background.
		if (key != null) {
			String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, img,
					R.drawable.gravatar, url, callback,
					true);

		} else {
			img.setBackgroundResource(R.drawable.gravatar);
		}
		return view;

	}

	/**
	 * 加载团员列表
	 * 
	 * @param list
	 *            团员信息
	 */
	public void loadPartiesList(final List<Parties> list) {
		// A null list leaves the current rows and skips the refresh; an empty list clears them.
		if (list == null) {
			return;
		}

		partiesList.clear();
		for (Parties p : list) {
			partiesList.add(p);
		}
		notifyDataSetChanged();
	}

	// 下载服务
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		// Each downloaded bitmap passes through ImageManager.createBitmap before the downloader
		// uses it. downloadFinish does nothing.
		@Override
		public Bitmap handleBitmap(final ImageItem item, Bitmap bitmap,
				final boolean compress) {

			return ImageManager.createBitmap(bitmap);
		}

		@Override
		public void downloadFinish(final ImageItem imageItem, Bitmap bitmap) {
		}
	};

}
