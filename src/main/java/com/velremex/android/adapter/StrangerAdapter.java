/*
 * Shows a list of users as stranger rows and loads each user's detail on demand. A row whose user
 * has no cached detail shows only the username with placeholders, and starts a detail query if the
 * user's loading flag is not yet set. The handler stores each returned detail in a map keyed by
 * username, copies its nickname onto the matching list entry and redraws. A row with cached detail
 * shows sex, nickname, signature, id, age and photo, plus an add button that sends a friend
 * request unless the user is already a friend. The detail map survives updateList and clear, so
 * reloaded usernames keep their details.
 */
package com.velremex.android.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public final class StrangerAdapter extends VelremexAdapter {
	private List<VelremexUser> mList = new ArrayList<VelremexUser>();
	/**
	 * Maps username to loaded detail. getView picks the full row or the placeholder row by whether
	 * this map holds the user.
	 */
	private HashMap<String, VelremexUser> mDetail = new HashMap<String, VelremexUser>();
	private ParentActivity activity;

	public StrangerAdapter(ParentActivity context) {
		super(context);
		this.activity = context;
		mList.clear();
		mDetail.clear();
	}

	public void updateList(List<VelremexUser> list) {
		// A null or empty list is ignored and the old rows stay, so emptying the list needs clear.
		if (list == null || list.isEmpty())
			return;
		// The users are copied into the adapter's own list, so later changes to the caller's list
		// do not reach it.
		List<VelremexUser> temp = this.mList;
		temp.clear();
		for (VelremexUser user : list) {
			temp.add(user);
		}
		refreshAndSort();
	}

	/**
	 * Receives the results of the queryUserDetail calls made in getView.
	 */
	private VelremexHandler handler = new VelremexHandler(mContext) {
		@Override
		public void doMessage(Message msg) {
			switch (msg.what) {
			case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED: // user detail loaded
				VelremexUser detail = (VelremexUser) msg.obj;
				// A later detail for the same username replaces the earlier one.
				mDetail.put(detail.getUsername(), detail);
				for (VelremexUser user : mList) {
					final String nu = user.getUsername();
					// Only the first list entry with that username gets the nickname.
					if (nu.equals(detail.getUsername())) {
						user.setNickname(detail.getNickname());
						break;
					}
				}
				refreshAndSort();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only redraws; the list order is not changed here.
	 */
	private void refreshAndSort() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public VelremexUser getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelremexUser user = getItem(position);
		ViewHolder views = null;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_stranger, null);
			views.photo = (RecyclingImageView) convertView
					.findViewById(R.id.item_stranger_photo);
			views.nick = (TextView) convertView
					.findViewById(R.id.item_stranger_nickname);
			views.age = (TextView) convertView
					.findViewById(R.id.item_stranger_age);
			views.id = (TextView) convertView.findViewById(R.id.item_stranger_id);
			views.sign = (TextView) convertView
					.findViewById(R.id.item_stranger_sign);
			views.add = (ImageView) convertView.findViewById(R.id.item_stranger_add);
			views.sex = (ImageView) convertView.findViewById(R.id.item_stranger_sex);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		if (user != null) {
			final String username = user.getUsername();
			final VelremexUser detail = mDetail.get(username);
			if (detail != null) {
				final String nick = detail.getNickname();
				final String sign = detail.getSignature();
				final String sex = detail.getSex();
				// Sex "0" shows the boy icon, and any other value, null included, shows the girl
				// icon.
				if ("0".equals(sex)) {
					views.sex.setImageResource(R.drawable.boy_group);
				} else {
					views.sex.setImageResource(R.drawable.girl_group);
				}
				// An empty nickname falls back to the username.
				views.nick.setText(StringUtils.isEmpty(nick) ? detail
						.getUsername() : nick);
				views.sign.setText(sign);
				views.id.setText("Velremex:" + detail.getUsername());
				// A null age is shown as 0.
				views.age.setText(String.valueOf(detail.getAge() == null ? 0L
						: detail.getAge()));
				views.add.setVisibility(View.VISIBLE);
				getPhoto(detail.getIcon(), views.photo);
				// The listener is set again on every bind, so a recycled row acts for the user it
				// currently shows.
				views.add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final IMVelremexApi api = VelremexServiceImpl
								.getVelremexService().getIMVelremexApi();
						if (api != null) {
							// If the IM API is unavailable the click does nothing.
							final boolean isFriend = IMFriendsDao
									.defaultFriendsDao().isFriends(username);
							if (isFriend) {
								activity.showText("已经为好友");
							} else {
								api.getFriendlyOperations().add(username, null);
								activity.showText("邀请已发送");
							}
						}
					}
				});
			} else {
				views.nick.setText(user.getUsername());
				// Every field is reset because a recycled row may still show another user's
				// detail.
				views.sex.setImageDrawable(null);
				views.sign.setText("");
				views.id.setText("");
				views.age.setText("");
				views.add.setVisibility(View.INVISIBLE);
				getPhoto(null, views.photo);
				// The flag is set as soon as the query starts, so rebinding this row while the
				// query is pending starts no second query.
				if (!user.isLoading()) {
					UserComponent.defaultComponent().queryUserDetail(
							user.getUsername(), true, handler);
					user.setLoading(true);
				}
			}
		}
		return convertView;
	}

	@Override
	public void clear() {
		this.mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * A non-empty icon key is turned into a URL and downloaded into the view, with the gravatar
	 * drawable as placeholder. A null or empty key shows the gravatar directly.
	 */
	private void getPhoto(String key, RecyclingImageView image) {
		if (!TextUtils.isEmpty(key)) {
			final String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, image, R.drawable.gravatar, url,
					VelremexUtils.callback, true);
		} else {
			image.setImageResource(R.drawable.gravatar);
		}
	}

	static final class ViewHolder {
		private RecyclingImageView photo;
		private TextView nick;
		private TextView age;
		private TextView id;
		private TextView sign;
		private ImageView add;
		private ImageView sex;
	}

}
