/*
 * Binds a list of group activities (journeys) to rows showing organizer photo, title, praise
 * count, start date and itinerary. Rows are filled from the shared mList, which
 * loadGroupActivities replaces and remove and clear shrink. When a journey has no organizer data
 * yet, getView shows a placeholder and starts a background user query. That query stores the
 * result on the journey and posts RELOAD to the handler, which redraws the list so the next bind
 * takes the user's icon.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public final class GroupActivityAdapter extends VelremexAdapter {

	/**
	 * Backs getCount, getItem and getView; every change to it is followed by notifyDataSetChanged
	 * so the list view never reads a stale size.
	 */
	private final ArrayList<Journey> mList = new ArrayList<Journey>();

	/**
	 * Message code sent from the organizer query and matched in the handler to trigger a redraw.
	 */
	protected static final int RELOAD = 123;

	public GroupActivityAdapter(Context context) {
		super(context);
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Journey getItem(int position) {
		// Returns null instead of throwing for a position past the end, for example position 3 on
		// a 3-item list.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListHolder holder = null;
		final Journey item = getItem(position);
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.group_activity_list_item, null);
			holder = new ListHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.journet_list_item);
			holder.face = (RecyclingImageView) convertView.findViewById(R.id.group_activity_list_item_grataver);
			holder.title = (TextView) convertView.findViewById(R.id.group_activity_list_item_name);
			holder.when = (TextView) convertView.findViewById(R.id.group_activity_list_item_gooff);
			holder.praiseTxt = (TextView) convertView.findViewById(R.id.group_activity_list_item_praise_txt);
			holder.where = (TextView) convertView.findViewById(R.id.group_activity_list_item_route);
			holder.itemMore = (RelativeLayout) convertView.findViewById(R.id.journet_list_more);

			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		// With no organizer data the placeholder icon is set first, so a recycled row never keeps
		// the previous row's face while the query runs.
		VelremexUser user = item.getOrganizerData();
		if (user == null) {
			holder.face.setImageResource(R.drawable.friend_icon);
			reLoadUser(position, item.getOrganizer(), item.getId());
		} else {
			getPhoto(user.getIcon(), holder.face);
		}

		holder.title.setText(item.getTitle());

		long praise = item.getPraise();
		// Caps the shown count at two digits: a praise of 150 shows "99+", while 42 shows "42".
		if (praise > 99) {
			holder.praiseTxt.setText("99+");
		} else {
			holder.praiseTxt.setText(String.valueOf(praise));
		}

		// Date and place are cleared when absent rather than skipped, because a recycled view
		// would otherwise keep the text of another journey.
		if (item.getGooff() != null) {
			holder.when.setText("活动时间：" + DateUtils.toDateString(item.getGooff(), "yyyy-MM-dd"));
		} else {
			holder.when.setText("");
		}
		if (!StringUtils.isEmpty(item.getItinerary())) {
			holder.where.setText("活动地点：" + item.getItinerary());
		} else {
			holder.where.setText("");
		}
		return convertView;
	}

	public void loadGroupActivities(List<Journey> list) {

		// A null or empty list leaves the current rows untouched instead of clearing them; use
		// clear() to empty the adapter.
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Journey> temp = mList;
		temp.clear();
		for (Journey item : list) {
			temp.add(item);
		}
		notifyDataSetChanged();
	}

	private void getPhoto(String key, RecyclingImageView face) {
		// An empty icon key skips the download and shows the default friend icon directly.
		if (!TextUtils.isEmpty(key)) {
			String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, face, R.drawable.friend_icon, url, VelremexUtils.callback, true);
		} else {
			face.setImageResource(R.drawable.friend_icon);
		}
	}

	private static class ListHolder {
		RelativeLayout itemLayout;
		TextView title;
		TextView when;
		TextView where;
		TextView praiseTxt;
		RelativeLayout itemMore;
		RecyclingImageView face;
	}

	public void remove(Journey journey) {
		if (journey != null) {
			// Removal goes through the list's equals check on Journey, so only the first matching
			// entry is taken out.
			mList.remove(journey);
			notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	// 重新加载组织者
	private void reLoadUser(final int position, final String userId, final long jourId) {
		// The journey is captured now so the background result is stored on that object even if
		// rows shift before the query returns.
		final Journey target = getItem(position);
		SyncTaskExecutor.executeTask(new NormalSyncTask(handler) {

			@Override
			public void process() {
				VelremexUser vcard = UserComponent.defaultComponent().queryVelremexUserDetail(userId);
				// A null result sends no message, so the row keeps the placeholder until it is
				// bound again.
				if (vcard != null) {
					// 加载组织者结果返回
					target.setOrganizerData(vcard);
					sendMessage(RELOAD);
				}
			}
		});
	}

	/**
	 * Receives RELOAD from the sync task and calls notifyDataSetChanged, which makes getView run
	 * again and pick up the organizer data just set.
	 */
	private VelremexHandler handler = new VelremexHandler(mContext) {

		@Override
		public void doMessage(Message msg) {
			if (msg.what == RELOAD) {
				notifyDataSetChanged();
			}
		}
	};
}
