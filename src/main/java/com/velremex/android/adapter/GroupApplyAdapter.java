/*
 * Lists groups a user can apply to join, sorted with ChinsesCharComp, each row showing name,
 * description, girl and boy counts and an icon. updateList appends incoming groups and re-sorts,
 * so earlier entries stay unless clear() is called. Each row's add button sends a join request for
 * that group's name through the IM service and reports the outcome through the owning activity.
 * Icons are fetched with the activity's downloader and passed through a callback that reshapes
 * each bitmap before display.
 */
package com.velremex.android.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.VelremexExtendGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ChinsesCharComp;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public final class GroupApplyAdapter extends VelremexAdapter {

	private List<VelremexExtendGroup> mList = new ArrayList<VelremexExtendGroup>();
	/**
	 * Kept as ParentActivity, not just Context, because clicks call showText and icon loads use
	 * its mDownloader.
	 */
	private ParentActivity activity;

	public GroupApplyAdapter(ParentActivity context) {
		super(context);
		this.activity = context;
	}

	public void updateList(List<VelremexExtendGroup> list) {
		// Null or empty input is ignored; otherwise the items are added to the existing entries,
		// not substituted for them.
		if (list == null || list.isEmpty()) {
			return;
		}
		List<VelremexExtendGroup> temp = mList;

		for (VelremexExtendGroup item : list) {
			temp.add(item);
		}
		refreshAndSort();
	}

	private void refreshAndSort() {
		// Sorting after every change keeps row positions consistent with the comparator order
		// before the list view re-reads them.
		Collections.sort(mList, new ChinsesCharComp());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public VelremexExtendGroup getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder views;

		final VelremexExtendGroup group = getItem(position);

		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_groups_apply, null);

			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_groups_apply_photo);
			views.txtNotice = (TextView) convertView
					.findViewById(R.id.item_groups_apply_notice);
			views.txtFamale = (TextView) convertView
					.findViewById(R.id.item_groups_apply_female);
			views.txtMale = (TextView) convertView.findViewById(R.id.item_groups_apply_male);
			views.txtName = (TextView) convertView.findViewById(R.id.item_groups_apply_nickname);
			views.add = (ImageView) convertView.findViewById(R.id.item_groups_apply_add);

			convertView.setTag(views);

		} else {
			views = (ViewHolder) convertView.getTag();
		}

		// The group name is captured as final so the click listener sends the request for the
		// group bound at this time, not whatever the row shows later.
		final String id = group.getName();

		int girls;
		int boys;

		girls = group.getGirls();
		boys = group.getBoys();

		String nn = group.getNaturalname();

		// Falls back to the group name when there is no natural name, so a group with an empty
		// natural name still shows a label.
		views.txtName.setText(StringUtils.isEmpty(nn) ? id : nn);

		views.txtNotice.setText(group.getDescription());
		views.txtFamale.setText(String.valueOf(girls));
		views.txtMale.setText(String.valueOf(boys));
		getPhoto(mList.get(position).getIcon(), views.photo);
		// A fresh listener is set on every bind, replacing the one left from the group this
		// recycled row showed before.
		views.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The join request's boolean result chooses between the sent and failed messages
				// shown to the user.
				if (IMServiceFactory.defaultSevice().applyJoinStableGroup(id)) {
					activity.showText("邀请已发送");
				} else
					activity.showText("邀请失败");

			}
		});

		return convertView;
	}

	private void getPhoto(String key, RecyclingImageView photo) {
		String url = ImageManager.getURLByIconKey(key);
		// The URL is also passed as the cache key, so every row with the same icon key shares one
		// cached bitmap.
		activity.mDownloader.downloadBitmap(url, photo, R.drawable.gravatar, url, callback, true);
	}

	private final IDownloaderCallback callback = new IDownloaderCallback() {

		@Override
		public Bitmap handleBitmap(ImageItem item, Bitmap src, boolean hd) {
			// Every downloaded bitmap is converted with ImageManager.createBitmap before it is
			// shown; nothing further is done when a download finishes.
			return ImageManager.createBitmap(src);
		}

		@Override
		public void downloadFinish(ImageItem item, Bitmap bitmap) {

		}
	};

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView txtName;
		private TextView txtNotice;
		private TextView txtFamale;
		private TextView txtMale;
		private RecyclingImageView photo;
		private ImageView add;
	}
}
