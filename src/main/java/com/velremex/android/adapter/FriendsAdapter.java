/*
 * Keeps every loaded friend in one list and builds the list that is shown from it. The shown list
 * holds friends in state 1, sorted with ChinsesCharComp, then friends in state -1, sorted the same
 * way, so a friend in any other state is not shown. refreshStateAndSort rebuilds it after a load,
 * a remark update, a user-detail broadcast, a state-change broadcast and each detail reply to the
 * handler; getView starts those queries. Empty remarks are filled from the nickname or username,
 * and an identity set records them so they are recomputed on each rebuild while remarks that were
 * set explicitly stay as they are. The broadcast receiver is registered in the constructor and
 * unregistered in onDestory.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ChinsesCharComp;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.zw.android.framework.cache.RecyclingImageView;

public final class FriendsAdapter extends VelremexAdapter {

	/**
	 * Every friend as loaded; each rebuild starts from this list.
	 */
	private final List<Friendly> mDataList = new ArrayList<Friendly>();
	/**
	 * Rows that getView draws, always rebuilt from mDataList.
	 */
	private final List<Friendly> mList = new ArrayList<Friendly>();
	/**
	 * Identity-based set: a Friendly counts as auto-remarked only as that exact instance, not as
	 * an equal copy.
	 */
	private final Set<Friendly> mAutoRemark = Collections.newSetFromMap(new IdentityHashMap<Friendly, Boolean>());

	public FriendsAdapter(Context activity) {
		super(activity);
		mDataList.clear();
		mList.clear();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notify_requery_user");
		filter.addAction("action_friendly_state_change");
		VelremexUtils.registerAppReceiver(mContext, mReceiver, filter);
	}

	private void reset() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored, so the previous friends stay on screen.
	 */
	public void loadFriendlyList(List<Friendly> list) {
		if (list != null) {
			final List<Friendly> temp = mDataList;
			temp.clear();
			for (Friendly friendly : list) {
				temp.add(friendly);
			}
			refreshStateAndSort();
		}
	}

	private void refreshStateAndSort() {
		// The shown list is emptied and reported before the rebuild, so the count is zero until
		// the final notify.
		reset();
		IMServiceFactory api = IMServiceFactory.defaultSevice();
		List<Friendly> list = mDataList;
		for (Friendly friendly : list) {
			// State refresh runs before the state checks below, so those checks see whatever it
			// sets.
			api.refreshFriendlyState(friendly);
		}
		for (Friendly friendly : list) {
			// An empty remark, or one filled here before, is set to the nickname, or else the
			// username, by writing into the Friendly itself. Sorting and getView then find a name already set.
			if (StringUtils.isEmpty(friendly.getRemark()) || mAutoRemark.contains(friendly)) {
				VelremexUser user = friendly.getVelremexUser();
				String remark;
				if (user != null) {
					if (StringUtils.isEmpty(user.getNickname())) {
						remark = friendly.getUsername();
					} else {
						remark = user.getNickname();
					}
				} else {
					remark = friendly.getUsername();
				}
				friendly.setRemark(remark);
				mAutoRemark.add(friendly);
			}
		}
		List<Friendly> temp = new ArrayList<Friendly>();
		for (Friendly friendly : list) {
			// Example: A(1), B(-1), C(0), D(1) gives the sorted A and D, then B; C is left out.
			if (friendly.getState() == 1) {
				temp.add(friendly);
			}
		}
		Collections.sort(temp, new ChinsesCharComp());
		for (Friendly friend : temp) {
			mList.add(friend);
		}
		// temp is reused, so it is cleared before collecting the offline group.
		temp.clear();
		for (Friendly friendly : list) {
			if (friendly.getState() == -1) {
				temp.add(friendly);
			}
		}
		Collections.sort(temp, new ChinsesCharComp());
		for (Friendly friend : temp) {
			mList.add(friend);
		}
		temp.clear();
		notifyDataSetChanged();
	}

	// 强制通知修改好友名称
	public void updateFriendly(Friendly friend) {
		if (friend != null) {
			List<Friendly> list = mDataList;
			for (Friendly f : list) {
				if (f.getUsername().equals(friend.getUsername())) {
					f.setRemark(friend.getRemark());
					mAutoRemark.remove(f);
					break;
				}
			}
			refreshStateAndSort();
		}
	}

	private void notifyUserChanged(VelremexUser vcard) {
		final List<Friendly> list = mDataList;
		for (int index = 0, size = list.size(); index < size; index++) {
			Friendly friend = list.get(index);
			// The user is attached to the first friend with a matching username only.
			if (friend.getUsername().equals(vcard.getUsername())) {
				friend.setVelremexUser(vcard);
				break;
			}
		}
		if (vcard != null) {
			refreshStateAndSort();
		}
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Friendly getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Friendly friend = getItem(position);
		ViewHolder views;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_friends, null);
			views.age = (TextView) convertView.findViewById(R.id.item_friends_age);
			views.sex = (ImageView) convertView.findViewById(R.id.item_friends_sex);
			views.nick = (TextView) convertView.findViewById(R.id.item_friends_nickname);
			views.distance = (TextView) convertView.findViewById(R.id.item_friends_distance);
			views.state = (TextView) convertView.findViewById(R.id.item_friends_state);
			views.rightnow = (TextView) convertView.findViewById(R.id.item_friends_rightnow);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_friends_photo);
			views.vip = (ImageView) convertView.findViewById(R.id.item_friends_vip);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		// Any state other than 1 is shown as offline text.
		if (friend.getState() == 1) {
			views.state.setText("在线");
		} else {
			views.state.setText("离线");
		}

		VelremexUser vcard = friend.getVelremexUser();
		String nickname = friend.getRemark();
		if (vcard != null) {
			if (StringUtils.isEmpty(nickname)) {
				if (StringUtils.isEmpty(vcard.getNickname())) {
					nickname = vcard.getUsername();
				} else {
					nickname = vcard.getNickname();
				}
			}
			views.nick.setText(nickname);
			// A missing age is shown as 0.
			views.age.setText(String.valueOf(vcard.getAge() == null ? 0l : vcard.getAge().longValue()));
			views.rightnow.setText(vcard.getSignature());
			// Only the sex value "1" picks the boy icon; any other value, null included, picks the
			// girl icon.
			if ("1".equals(vcard.getSex())) {
				views.sex.setImageResource(R.drawable.boy_group);
			} else {
				views.sex.setImageResource(R.drawable.girl_group);
			}
			// Without a user, this branch shows the remark or username with the default avatar.
			getPhoto(vcard.getIcon(), views.photo);
		} else {
			views.nick.setText(StringUtils.isEmpty(nickname) ? friend.getUsername() : nickname);
			views.photo.setImageResource(R.drawable.gravatar);
			// With no user details yet, every bind of this row sends a new query. Handler case MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED
			// attaches the returned user and rebuilds the list.
			UserComponent.defaultComponent().queryUserDetail(friend.getUsername(), true, handler);
		}
		return convertView;
	}

	/**
	 * An empty icon key shows the default avatar with no download; otherwise the URL serves both
	 * as the download address and as the value passed just after the placeholder.
	 */
	private void getPhoto(String key, RecyclingImageView image) {
		if (!TextUtils.isEmpty(key)) {
			String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, image, R.drawable.gravatar, url, VelremexUtils.callback, true);
		} else {
			image.setImageResource(R.drawable.gravatar);
		}
	}

	@Override
	public void clear() {
		// Both lists are emptied, so the count is zero after the notify.
		mDataList.clear();
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Case MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED carries a VelremexUser, matched to a friend by username.
	 */
	private VelremexHandler handler = new VelremexHandler(mContext) {

		@Override
		public void doMessage(Message msg) {
			switch (msg.what) {
			case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED: {
				List<Friendly> list = mDataList;
				VelremexUser user = (VelremexUser) msg.obj;
				for (int index = 0, size = list.size(); index < size; index++) {
					Friendly f = list.get(index);
					if (f.getUsername().equals(user.getUsername())) {
						f.setVelremexUser(user);
						break;
					}
				}
				// The rebuild runs even if no friend matched the returned username.
				refreshStateAndSort();
				break;
			}
			default:
				break;
			}
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_notify_requery_user")) {// 通知刷新用户信息
				// The user arrives as a Serializable extra under _key_obj; a missing user changes
				// nothing.
				VelremexUser user = (VelremexUser) intent.getExtras().getSerializable("_key_obj");
				if (user != null) {
					notifyUserChanged(user);
				}
			} else if (action.equals("action_friendly_state_change")) {// 通知刷新好友状态
				// A state change only rebuilds from the friends already held; it does not load new
				// data.
				refreshStateAndSort();
			}
		}
	};

	@Override
	public void onDestory() {
		// Clearing first leaves the list empty before the receiver is removed.
		clear();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	final class ViewHolder {
		RecyclingImageView photo;
		TextView nick, age, rightnow, state, distance;
		ImageView sex, vip;
	}
}
