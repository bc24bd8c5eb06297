/*
 * Binds a JourneyCar list, kept by reference from the constructor, to rows showing a display name,
 * the empty-seat count and a downloaded avatar. New rows are inflated once, with their child views
 * cached in a UserinfoCarHolder set as the tag; recycled rows read that holder back. The
 * downloader comes from the service singleton at construction. Every bitmap it returns passes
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

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;

import java.util.List;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 车辆信息显示
 * 
 */
public class UserinfoCarListAdapter extends BaseAdapter {

	/**
	 * Not copied, so edits by the caller reach the rows only after notifyDataSetChanged.
	 */
	private List<JourneyCar> carMsg;
	private LayoutInflater inflater;
	
	//服务下载
	private IBitmapDownloader mDownloader;

	private static class UserinfoCarHolder {
		RecyclingImageView img;
		TextView name;
		TextView content;
	}

	/**
	 * 构造方法
	 * @param activity 上下文类
	 * @param carsList 车辆列表
	 */
	public UserinfoCarListAdapter(final Activity activity,
			final List<JourneyCar> carsList) {
		this.carMsg = carsList;
		inflater = activity.getLayoutInflater();
		mDownloader = VelremexServiceImpl.getVelremexService().getDownloader();
	}

	@Override
	public int getCount() {
		return carMsg.size();
	}

	@Override
	public JourneyCar getItem(final int position) {
		return carMsg.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		JourneyCar item = getItem(position);
		UserinfoCarHolder holder;
		View view;
		// For a null convertView, a row is inflated and its lookups cached. Otherwise the row and
		// its holder are reused.
		if (convertView == null) {
			// 获得组件，实例化组件
			holder = new UserinfoCarHolder();
			view = inflater.inflate(R.layout.activity_userinfo_all_item,
					null);
			holder.img = (RecyclingImageView) view
					.findViewById(R.id.activity_userinfo_all_item_img);
			holder.name = (TextView) view
					.findViewById(R.id.activity_userinfo_all_item_name);
			holder.content = (TextView) view
					.findViewById(R.id.activity_userinfo_all_item_content);
			view.setTag(holder);
		} else {
			view = convertView;
			// 获得实例
			holder = (UserinfoCarHolder) convertView.getTag();
		}

		// Falls back to the car number when StringUtils.isEmpty reports the name empty.
		if (StringUtils.isEmpty(item.getName())) {
			holder.name.setText(item.getCarno());
		} else {
			holder.name.setText(item.getName());
		}
		// Shows the empty-seat count, whereas UserinfoCarAdapter shows the total number of seats.
		holder.content.setText("空位：" + item.getEmptyseats());
		
		//给组件设置用户头像
		String key = item.getIcon();
		// Every bind requests the avatar, whether the row is new or recycled. The URL is passed
		// both as the address and as the fourth argument.
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, holder.img, R.drawable.gravatar,
				url, callback, true);
		
		return view;

	}

	//下载服务
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		// Each bitmap is rebuilt by ImageManager.createBitmap; downloadFinish has no effect.
		@Override
		public Bitmap handleBitmap(final ImageItem item, final Bitmap bitmap,
				final boolean compress) {

			return ImageManager.createBitmap(bitmap);
		}

		@Override
		public void downloadFinish(final ImageItem imageItem, Bitmap bitmap) {
		}
	};
}
