/*
 * Binds a JourneyParties list, kept by reference from the constructor, to rows showing a name, a
 * type label chosen by persontype and a downloaded avatar. Rows are recycled: the three child
 * views are cached in a UserinfoAcolyteHolder set as the row tag and read back whenever
 * convertView is given. The bitmap downloader is looked up once from the service singleton and
 * reused for all rows. The callback passes every bitmap through ImageManager.createBitmap.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velremex.android.api.JourneyParties;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;

import java.util.List;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 团员列表信息显示
 * 
 */
public class UserinfoAcolyteListAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list, so after changing it the caller needs notifyDataSetChanged
	 * for the rows to update.
	 */
	private List<JourneyParties> acolyteMsg;
	private LayoutInflater inflater;

	// 下载服务
	private IBitmapDownloader mDownloader;

	// 类型
	private String[] types = new String[] { "成人", "小孩", "老人" };

	private static class UserinfoAcolyteHolder {
		RecyclingImageView img;
		TextView name;
		TextView content;
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文引用
	 * @param acolyteList
	 *            团员列表
	 */
	public UserinfoAcolyteListAdapter(final Activity context,
			final List<JourneyParties> acolyteList) {

		acolyteMsg = acolyteList;
		inflater = context.getLayoutInflater();
		mDownloader = VelremexServiceImpl.getVelremexService().getDownloader();
	}

	@Override
	public int getCount() {
		return acolyteMsg.size();
	}

	@Override
	public JourneyParties getItem(final int position) {
		return acolyteMsg.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		JourneyParties item = getItem(position);
		UserinfoAcolyteHolder holder;
		View view;
		// With no row to recycle, one is inflated and its child lookups cached. Otherwise
		// convertView is reused along with its tagged holder.
		if (convertView == null) {
			// 获得布局
			view = inflater.inflate(R.layout.activity_userinfo_all_item, null);
			holder = new UserinfoAcolyteHolder();
			// 获得组件，实例化组件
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
			holder = (UserinfoAcolyteHolder) convertView.getTag();
		}

		// 给组件设置资源
		holder.name.setText(item.getName());
		// A persontype of 0, 1 or 2 picks the label. Other values throw
		// ArrayIndexOutOfBoundsException, and null throws NullPointerException.
		holder.content.setText("类型：" + types[item.getPersontype().intValue()]);

		// 设置用户头像
		String key = item.getIcon();
		// The avatar is requested on every bind, for new and recycled rows alike, whatever the
		// icon key holds. The same URL is passed twice.
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, holder.img, R.drawable.gravatar, url,
				callback, true);

		return view;

	}

	// 下载服务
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
