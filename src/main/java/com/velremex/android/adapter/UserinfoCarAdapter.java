/*
 * Shows Car entries as rows with a display name, the seat count and an avatar downloaded from the
 * icon key. Cars enter only through loadCardList, which copies them into carList and refreshes the
 * view. Each getView inflates a new row with the inherited mInflater and requests the avatar
 * through the inherited mDownloader.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.api.Car;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 车辆信息显示
 * 
 */
public final class UserinfoCarAdapter extends VelremexAdapter {

	/** 车辆列表 */
	private final List<Car> carList = new ArrayList<Car>();

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            上下文引用
	 */
	public UserinfoCarAdapter(final Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Car getItem(final int position) {
		return carList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// convertView is ignored; each call inflates a fresh row and repeats the findViewById
		// lookups.
		Car item = getItem(position);
		View view = mInflater.inflate(R.layout.activity_userinfo_all_item,
				null);
		// 获得组件
		RecyclingImageView img = (RecyclingImageView) view
				.findViewById(R.id.activity_userinfo_all_item_img);
		TextView name = (TextView) view
				.findViewById(R.id.activity_userinfo_all_item_name);
		TextView content = (TextView) view
				.findViewById(R.id.activity_userinfo_all_item_content);

		// 给组件设置资源
		content.setText("座位数：" + item.getSeatnum());

		// The car number stands in for the name when StringUtils.isEmpty reports the name empty.
		if (StringUtils.isEmpty(item.getName())) {
			name.setText(item.getCarno());
		} else {
			name.setText(item.getName());
		}

		//设置用户头像
		String key = item.getIcon();
		// A null icon key skips the download and sets the gravatar drawable as the background.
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
	 * 加载车辆列表
	 * 
	 * @param list
	 *            车辆信息
	 */
	public void loadCardList(final List<Car> list) {
		// A null list keeps the current cars and does not refresh; an empty list clears all rows.
		if (list == null) {
			return;
		}
		// The list is cleared and then copied, so the adapter owns its entries. Later edits to the
		// caller's list do not show until the next load.
		carList.clear();
		for (Car car : list) {
			carList.add(car);
		}
		notifyDataSetChanged();
	}

	//下载服务
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		// Downloaded bitmaps go through ImageManager.createBitmap, and a finished download
		// triggers nothing.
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
