/*
 * Adapts a list of groups, kept sorted with ChinsesCharComp, and keeps it current through
 * broadcasts and asynchronous queries. A receiver registered in the constructor edits mList on
 * icon changes, new temporary groups, deletions and requery requests, with some actions acted on
 * only for type "1" or "0". Rows missing a natural name trigger a detail query; both handlers swap
 * the returned group into the list by name through replaceGroupByDetail. Every change to the list
 * ends with a re-sort and notifyDataSetChanged, and onDestory empties the list and unregisters the
 * receiver.
 */
package com.velremex.android.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ChinsesCharComp;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.VelremexGroupComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 背包列表适配器
 */
public final class GroupListAdapter extends VelremexAdapter {

	private final ArrayList<VelremexGroup> mList = new ArrayList<VelremexGroup>();

	/**
	 * Chooses which broadcasts apply: "1" takes icon changes and added temporary groups, "0" takes
	 * profile requeries, and deletions apply to any type.
	 */
	private String groupType;

	private BroadcastReceiver mReceiver;
	public static final int MESSAGE_RELOAD = 719;

	public GroupListAdapter(Context activity, String type) {
		super(activity);
		this.groupType = type;
		mList.clear();

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent it) {
				String action = it.getAction();
				// Actions are compared with equals except the temporary-group case, which uses
				// endsWith and so matches any action with that suffix.
				if (action.equals("action_journey_background_change")) {
					if ("1".equals(groupType)) {
						String groupId = it.getStringExtra("key_journey_group_background_id");
						String icon = it.getStringExtra("key_journey_background_id");
						if (!TextUtils.isEmpty(groupId)) {
							notifyJourneyIconChange(groupId, icon);
						}
					}
				} else if (action.equals("action_notify_requery_group")) {
					if ("0".equals(groupType)) {
						String groupId = it.getStringExtra(GlobalConstants.INTENT_GROUP_ID);
						updateGroupProfile(groupId);
					}
				} else if (action.endsWith("action_add_temp_group")) {
					if ("1".equals(groupType)) {
						VelremexGroup group = (VelremexGroup) it.getExtras().getSerializable("_key_obj");
						// The new group is added at the front, but refreshAndSort then moves it to
						// its sorted place.
						mList.add(0, group);
						refreshAndSort();
					}
				} else if (action.equals("action_delete_stable_group")) {
					String groupname = it.getStringExtra("key_group_name");
					removeGroup(groupname);
				} else if (action.equals("action_delete_journey")) {
					String groupname = it.getStringExtra("key_group_name");
					removeGroup(groupname);
				}
			}

		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_journey_background_change");
		filter.addAction("action_notify_requery_group");
		filter.addAction("action_add_temp_group");
		filter.addAction("action_delete_stable_group");
		filter.addAction("action_delete_journey");
		VelremexUtils.registerAppReceiver(mContext, mReceiver, filter);
	}

	private void notifyJourneyIconChange(String groupId, String icon) {

		boolean change = false;
		for (VelremexGroup group : mList) {
			String id = group.getName();
			// A group matches when the broadcast id ends with its name; only the first match is
			// updated, and nothing redraws if none matched.
			if (groupId.endsWith(id)) {
				group.setIcon(icon);
				change = true;
				break;
			}
		}

		if (change) {
			refreshAndSort();
		}
	}

	private void updateGroupProfile(String groupId) {
		IMVelremexApi api = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		// The fresh profile comes back through mHandler as IM_MSG_GROUP_PROFILE_SUCCEED and
		// replaces the stored group by name.
		api.getGroupOperations().queryGroupProfile(groupId, mHandler);
	}

	public String getGroupName(int position) {
		return mList.get(position).getNaturalname();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public VelremexGroup getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder views;

		final VelremexGroup group = getItem(position);

		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_groups, null);

			views.name = (TextView) convertView.findViewById(R.id.item_groups_name);
			views.male = (TextView) convertView.findViewById(R.id.item_groups_male);
			views.female = (TextView) convertView.findViewById(R.id.item_groups_female);
			views.notice = (TextView) convertView.findViewById(R.id.item_groups_notice);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_groups_photo);

			convertView.setTag(views);

		} else {
			views = (ViewHolder) convertView.getTag();
		}

		// A non-empty natural name marks a group as already loaded in detail; otherwise only the
		// raw name is shown and a detail query is started.
		if (!TextUtils.isEmpty(group.getNaturalname())) {
			views.name.setText(group.getNaturalname());
			views.notice.setText(group.getDescription());
			views.male.setText(String.valueOf(group.getBoys()));
			views.female.setText(String.valueOf(group.getGirls()));
		} else {
			views.name.setText(group.getName());
			// 没加载，加载一把
			if (!group.isLoading()) {
				VelremexGroupComponent component = VelremexGroupComponent.defaultCompnent();
				component.queryGroupDetail(group, true, handler);
			}
		}
		String url = ImageManager.getURLByIconKey(group.getIcon());
		// The icon is requested whatever the detail state, so a group whose icon changed by
		// broadcast shows the new one on redraw.
		mDownloader.downloadBitmap(url, views.photo, R.drawable.gravatar, url, VelremexUtils.callback, false);

		return convertView;
	}

	public void loadVelremexGroupList(List<VelremexGroup> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// 先清空
		ArrayList<VelremexGroup> temp = mList;
		// Clears the existing entries so the call replaces the list; null or empty input returns
		// first and keeps the old rows.
		temp.clear();

		for (VelremexGroup item : list) {
			// The contains check drops duplicates using VelremexGroup equality, so two equal
			// groups in the input give one row.
			if (!temp.contains(item)) {
				temp.add(item);
			}
		}
		refreshAndSort();
	}

	private void replaceGroupByDetail(VelremexGroup groupDetail) {
		// 替换
		int size = mList.size();
		for (int index = 0; index < size; index++) {
			VelremexGroup group = mList.get(index);
			// Matching is by group name; the detailed object takes the old one's slot, then the
			// list is re-sorted since the natural name may move it.
			if (group.getName().equals(groupDetail.getName())) {
				mList.set(index, groupDetail);
				refreshAndSort();
				break;
			}
		}
	}

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	private void removeGroup(String groupname) {
		if (StringUtils.isEmpty(groupname)) {
			return;
		}

		for (VelremexGroup group : mList) {
			// Stops after the first removal because the for-each iterator cannot continue after
			// the list is modified; the list is re-sorted and redrawn even if nothing matched.
			if (group.getName().equals(groupname)) {
				mList.remove(group);
				break;
			}
		}
		refreshAndSort();
	}

	private void refreshAndSort() {
		Collections.sort(mList, new ChinsesCharComp());
		notifyDataSetChanged();
	}

	final class ViewHolder {
		private TextView name;
		private TextView notice;
		private TextView male;
		private TextView female;
		private RecyclingImageView photo;
	}

	@Override
	public void onDestory() {
		clear();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Handles results of the detail query started in getView and ignores any other message code.
	 */
	private VelremexHandler handler = new VelremexHandler(mContext) {

		@Override
		public void doMessage(Message msg) {
			if (msg.what == IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED) {
				// 加载详细信息成功
				replaceGroupByDetail((VelremexGroup) msg.obj);
			}
		}
	};

	private final VelremexHandler mHandler = new VelremexHandler(mContext) {

		@Override
		public void doMessage(Message msg) {
			switch (msg.what) {
			case IMDefine.IM_MSG_GROUP_PROFILE_SUCCEED:
				replaceGroupByDetail((VelremexGroup) msg.obj);
				break;
			}
		}
	};
}
