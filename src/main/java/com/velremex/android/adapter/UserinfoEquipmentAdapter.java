/*
 * Shows Equipment entries as rows with a name, a quantity label and an avatar downloaded from the
 * icon key. Entries arrive only through loadEquipmentList, which copies them into equipmentList
 * and refreshes. Each getView inflates a new row with the inherited mInflater and starts the
 * download through the inherited mDownloader, using the callback below.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.api.Equipment;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 装备信息显示
 * 
 */
public final class UserinfoEquipmentAdapter extends VelremexAdapter {

	private final List<Equipment> equipmentList = new ArrayList<Equipment>();

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            上下文引用
	 */
	public UserinfoEquipmentAdapter(final Activity activity) {
		super(activity);
		equipmentList.clear();
	}

	@Override
	public int getCount() {
		return equipmentList.size();
	}

	@Override
	public Equipment getItem(final int position) {
		return equipmentList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// There is no recycling: convertView is ignored, and each bind inflates and looks up a new
		// row.
		Equipment item = getItem(position);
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
		name.setText(item.getName());
		content.setText("数量：" + item.getQuantity());

		// 设置用户头像
		String key = item.getIcon();
		// With no icon key, the gravatar drawable becomes the background and nothing is
		// downloaded.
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
	 * 加载装备列表
	 * 
	 * @param equipments
	 *            装备信息
	 */
	public void loadEquipmentList(final List<Equipment> equipments) {
		// A null list leaves the current entries and skips the refresh; an empty list clears the
		// rows.
		if (equipments == null) {
			return;
		}

		// Copying rather than keeping the caller's list means later changes to it appear only
		// after another load.
		equipmentList.clear();
		for (Equipment e : equipments) {
			equipmentList.add(e);
		}
		notifyDataSetChanged();
	}

	// 下载图片
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		// Downloaded bitmaps pass through ImageManager.createBitmap; finishing a download triggers
		// nothing.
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
