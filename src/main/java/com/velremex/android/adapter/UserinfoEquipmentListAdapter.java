/*
 * Binds a JourneyEquipment list, kept by reference from the constructor, to rows with a name, a
 * quantity label and a downloaded avatar. New rows cache their child views in a UserinfoHolder set
 * as the tag. Every bind reads the holder back from the tag, whether the row was just made or
 * recycled. The downloader is looked up once from the service singleton, and its bitmaps pass
 * through ImageManager.createBitmap in the callback.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;

import java.util.List;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 装备信息显示
 * 
 */
public class UserinfoEquipmentListAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy; the caller refreshes with notifyDataSetChanged after
	 * editing it.
	 */
	private List<JourneyEquipment> equipmentMsg;
	private LayoutInflater inflater;

	// 下载服务
	private IBitmapDownloader mDownloader;

	// 用户信息类封装
	private static class UserinfoHolder {
		RecyclingImageView img;
		TextView name;
		TextView content;
	}

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            上下文引用
	 * @param equipmentsList
	 *            装备信息
	 */
	public UserinfoEquipmentListAdapter(final Activity activity,
			final List<JourneyEquipment> equipmentsList) {
		this.equipmentMsg = equipmentsList;
		inflater = activity.getLayoutInflater();
		mDownloader = VelremexServiceImpl.getVelremexService().getDownloader();
	}

	@Override
	public int getCount() {
		return equipmentMsg.size();
	}

	@Override
	public JourneyEquipment getItem(final int position) {
		return equipmentMsg.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		UserinfoHolder holder = null;
		JourneyEquipment item = getItem(position);
		// Only a new row builds a holder; a recycled convertView already carries one in its tag.
		if (convertView == null) {
			// 获得组件，实例化组件
			holder = new UserinfoHolder();
			convertView = inflater.inflate(R.layout.activity_userinfo_all_item,
					null);
			holder.img = (RecyclingImageView) convertView
					.findViewById(R.id.activity_userinfo_all_item_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.activity_userinfo_all_item_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.activity_userinfo_all_item_content);
			convertView.setTag(holder);
		}
		// This is the same element as item. The icon is read from item and the text from
		// equipment.
		JourneyEquipment equipment = equipmentMsg.get(position);

		// 给组件设置资源
		UserinfoHolder viewHolder = (UserinfoHolder) convertView.getTag();

		// 设置用户头像
		String key = item.getIcon();
		// Every bind requests the avatar, so a recycled row is handed this item's URL.
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, viewHolder.img, R.drawable.gravatar, url,
				callback, true);

		viewHolder.name.setText(equipment.getName());
		// A null quantity is concatenated as the text null, whereas TeamerEquipmentListAdapter
		// blanks the field.
		viewHolder.content.setText("数量：" + equipment.getQuantity());

		return convertView;
	}

	// 下载图片
	private final IDownloaderCallback callback = new IDownloaderCallback() {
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
