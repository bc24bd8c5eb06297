/*
 * Shows a group's members with nickname, age, signature, sex icon, photo and an owner label for
 * the admin. updateList replaces the members, and removeMember drops one by username. A member
 * without user details shows only a name and starts one user query, guarded by its loading flag;
 * the service fills the member's details and mHandler redraws on success so getView binds the full
 * row.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public class GroupMenbersAdapter extends VelremexAdapter {

	private List<VelremexGroupMember> mList = new ArrayList<VelremexGroupMember>();

	/**
	 * Username of the group owner, compared in getView to decide which row shows the owner label.
	 */
	private String admin;

	public GroupMenbersAdapter(Context context) {
		super(context);
	}

	public void setAdmin(String admin) {
		// An empty value is ignored, so a previously set admin stays in place.
		if (!StringUtils.isEmpty(admin)) {
			this.admin = admin;
		}
	}

	public void updateList(List<VelremexGroupMember> list) {
		// Null or empty input keeps the current members; otherwise the list is cleared and
		// refilled in the given order.
		if (list == null || list.isEmpty()) {
			return;
		}
		mList.clear();
		for (VelremexGroupMember item : list) {
			mList.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public VelremexGroupMember getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder views;

		final VelremexGroupMember member = getItem(position);
		final String username = member.getUsername();
		// The remark is tried first as the shown name, then the user's nickname, then the
		// username, for example an empty remark and nickname "Ann" shows "Ann".
		String nickname = member.getRemark();

		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_group_menbers, null);

			views.sex = (ImageView) convertView.findViewById(R.id.item_group_menbers_sex);
			views.age = (TextView) convertView.findViewById(R.id.item_group_menbers_age);
			views.nick = (TextView) convertView.findViewById(R.id.item_group_menbers_nickname);
			views.distance = (TextView) convertView.findViewById(R.id.item_group_menbers_distance);
			views.position = (TextView) convertView.findViewById(R.id.item_group_menbers_position);
			views.rightnow = (TextView) convertView.findViewById(R.id.item_group_menbers_rightnow);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_group_menbers_photo);
			views.vip = (ImageView) convertView.findViewById(R.id.item_group_menbers_vip);
			convertView.setTag(views);

		} else {
			views = (ViewHolder) convertView.getTag();
		}

		// The label is hidden for everyone else, so a recycled row from the owner does not carry
		// it over.
		if (admin != null && admin.equals(username)) {
			views.position.setText("群主");
			views.position.setVisibility(View.VISIBLE);
		} else {
			views.position.setVisibility(View.GONE);
		}

		VelremexUser vcard = member.getVelremexUser();
		if (vcard != null) {
			if (StringUtils.isEmpty(nickname)) {
				nickname = vcard.getNickname();
			}
			views.nick.setText(StringUtils.isEmpty(nickname) ? username : nickname);
			// A null age shows an empty string rather than the text "null".
			views.age.setText(vcard.getAge() != null ? String.valueOf(vcard.getAge()) : "");
			views.rightnow.setText(vcard.getSignature());

			// Only sex "1" gets the boy icon; any other value, including null, shows the girl
			// icon.
			if ("1".equals(vcard.getSex())) {
				views.sex.setImageResource(R.drawable.boy_group);
			} else {
				views.sex.setImageResource(R.drawable.girl_group);
			}

			getPhoto(vcard.getIcon(), views.photo);
		} else {
			if (StringUtils.isEmpty(nickname)) {
				nickname = username;
			}
			views.nick.setText(nickname);

			if (!member.isLoading()) {
				// The loading flag is set right after the request so later binds of the same row
				// do not repeat the query while it is pending.
				VelremexServiceImpl.getVelremexService().queryVelremexUserByGroupMember(member, false, mHandler);
				member.setLoading(true);
			}
		}

		return convertView;
	}

	public void removeMember(String member) {
		if (member != null) {
			for (VelremexGroupMember m : mList) {
				// Only the first member with that username is removed; the loop breaks because the
				// for-each iterator is invalid after removal.
				if (m.getUsername().equals(member)) {
					mList.remove(m);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	private void getPhoto(String key, RecyclingImageView photo) {
		// An empty icon key shows the default avatar without starting a download.
		if (!TextUtils.isEmpty(key)) {
			String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, photo, R.drawable.gravatar, url, VelremexUtils.callback, true);
		} else {
			photo.setImageResource(R.drawable.gravatar);
		}
	}

	final class ViewHolder {
		ImageView sex;
		TextView age;
		TextView nick;
		TextView distance;
		TextView position;
		TextView rightnow;
		RecyclingImageView photo;
		ImageView vip;
	}

	/**
	 * A successful user query triggers a full redraw; getView then finds the member's user data
	 * and binds the complete row.
	 */
	private VelremexHandler mHandler = new VelremexHandler(mContext) {

		@Override
		public void doMessage(Message msg) {
			switch (msg.what) {
			case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED:
				notifyDataSetChanged();
				break;
			}
		}
	};
}
