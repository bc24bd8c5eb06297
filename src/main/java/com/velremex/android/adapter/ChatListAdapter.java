package com.velremex.android.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * Lists conversations, one row per XMPPGroupMessage. Type "0" rows carry a VelremexUser tag and
 * type "1" rows a VelremexGroup tag. Groups seen while filling rows are kept in map, keyed by
 * getName(), for getGroupFromMap.
 */
public final class ChatListAdapter extends VelremexAdapter {

	class ViewHolder {
		private RecyclingImageView photo;
		private TextView nick, last, time, unread;
	}

	static int RELOAD = 0xd4;
	private final List<XMPPGroupMessage> mList = new ArrayList<XMPPGroupMessage>();
	private HashMap<String, VelremexGroup> map = new HashMap<String, VelremexGroup>();
	/**
	 * Receives owner lookups started in getView. On MSG_QUERY_XMPP_MESSAGE_SUCCEED the row takes its title and icon from the
	 * tag. On MSG_QUERY_XMPP_MESSAGE_FAILED it is marked as lacking detail and not loading, so it is retried. Both branches
	 * re-sort and redraw.
	 */
	private final VelremexHandler mHandler = new VelremexHandler(mContext) {

		@Override
		public void doMessage(Message msg) {
			XMPPGroupMessage m = (XMPPGroupMessage) msg.obj;
			if (msg.what == IMessageDefine.MSG_QUERY_XMPP_MESSAGE_SUCCEED) {
				m.setHasDetail(true);
				String type = m.getType();
				Object tag = m.getTag();
				if (type.equals("0")) {
					if (tag instanceof VelremexUser) {
						m.setTitle(((VelremexUser) tag).getNickname());
						m.setIcon(((VelremexUser) tag).getIcon());
					}
				} else if (type.equals("1")) {
					if (tag instanceof VelremexGroup) {
						VelremexGroup group = (VelremexGroup) tag;
						m.setTitle(group.getNaturalname());
						m.setIcon(group.getIcon());
						// Keyed by getName(), not the natural name used as the title.
						map.put(group.getName(), group);
					}
				}
			} else if (msg.what == IMessageDefine.MSG_QUERY_XMPP_MESSAGE_FAILED) {
				m.setHasDetail(false);
				m.setLoadingOwner(false);
			}
			refreshAndSort();
		}
	};

	public ChatListAdapter(Context activity) {
		super(activity);
		mList.clear();
		map.clear();
	}

	public void loadXMPPGroupMessageList(List<XMPPGroupMessage> list) {
		// This runs before the empty check, so the dialog flag is cleared even for null or empty
		// input. Such input leaves the current rows untouched.
		mHandler.showProgressDialog(false);
		if (list == null || list.isEmpty()) {
			return;
		}
		mList.clear();
		map.clear();
		IMFriendsDao fdao = IMFriendsDao.defaultFriendsDao();
		for (XMPPGroupMessage msg : list) {
			String type = msg.getType();
			Object tag = msg.getTag();
			if (type.equals("0")) {
				if (tag instanceof VelremexUser) {
					VelremexUser user = (VelremexUser) tag;
					Friendly friend = fdao.queryFriendly(user.getUsername());
					msg.setHasDetail(true);
					msg.setIcon(user.getIcon());
					// A non-empty remark from the friends table wins over the user's nickname.
					if (friend != null && !StringUtils.isEmpty(friend.getRemark())) {
						msg.setTitle(friend.getRemark());
					} else {
						msg.setTitle(user.getNickname());
					}
				}
			} else if (type.equals("1")) {
				if (tag instanceof VelremexGroup) {
					msg.setHasDetail(true);
					VelremexGroup group = (VelremexGroup) tag;
					msg.setTitle(group.getNaturalname());
					msg.setIcon(group.getIcon());
					map.put(group.getName(), group);
				}
			}
			// Rows whose tag does not fit their type are still added, but hasDetail is not set for
			// them, so getView will request their owner.
			mList.add(msg);
		}
		refreshAndSort();
	}

	/**
	 * Rows with an unread count above zero come first, highest count first. All other rows follow,
	 * newest received last message first. Example: counts 5, 0 (10:00), 2, 0 (11:00) end up as 5,
	 * 2, 0 (11:00), 0 (10:00).
	 */
	private void refreshAndSort() {
		Collections.sort(mList, new Comparator<XMPPGroupMessage>() {

			@Override
			public int compare(XMPPGroupMessage lhs, XMPPGroupMessage rhs) {
				long lr = lhs.getUnreadCount();
				long rr = rhs.getUnreadCount();
				return rr > lr ? 1 : rr < lr ? -1 : 0;
			}
		});
		List<XMPPGroupMessage> unreadList = new ArrayList<XMPPGroupMessage>();
		List<XMPPGroupMessage> readedList = new ArrayList<XMPPGroupMessage>();
		for (XMPPGroupMessage group : mList) {
			// Null and negative counts both count as read.
			Long unread = group.getUnreadCount();
			if (unread == null || unread <= 0) {
				readedList.add(group);
			} else {
				unreadList.add(group);
			}
		}
		Collections.sort(unreadList, new Comparator<XMPPGroupMessage>() {

			@Override
			public int compare(XMPPGroupMessage lhs, XMPPGroupMessage rhs) {
				long lr = lhs.getUnreadCount();
				long rr = rhs.getUnreadCount();
				return rr > lr ? 1 : rr < lr ? -1 : 0;
			}
		});
		Collections.sort(readedList, new Comparator<XMPPGroupMessage>() {

			@Override
			public int compare(XMPPGroupMessage lhs, XMPPGroupMessage rhs) {
				XMPPMessage lmsg = lhs.getLastMessage();
				XMPPMessage rmsg = rhs.getLastMessage();
				long dif = DateUtils.compare(lmsg.getReceivedtime(), rmsg.getReceivedtime());
				// A negative dif (lhs earlier) places lhs after rhs, giving newest first.
				return dif < 0 ? 1 : dif > 0 ? -1 : 0;
			}
		});
		mList.clear();
		for (XMPPGroupMessage group : unreadList) {
			mList.add(group);
		}
		for (XMPPGroupMessage group : readedList) {
			mList.add(group);
		}
		unreadList.clear();
		readedList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public XMPPGroupMessage getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		XMPPGroupMessage msg = getItem(position);
		ViewHolder views;
		String title = msg.getTitle();
		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_list, null);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_message_list_photo);
			views.nick = (TextView) convertView.findViewById(R.id.item_message_list_name);
			views.time = (TextView) convertView.findViewById(R.id.item_message_list_time);
			views.last = (TextView) convertView.findViewById(R.id.item_message_list_last);
			views.unread = (TextView) convertView.findViewById(R.id.item_message_list_unread);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound because convertView may be recycled from another row.
		getPhoto(msg.getIcon(), views.photo);
		views.last.setText(msg.getLastMessage() == null ? "" : msg.getLastMessage().getBody());
		// A row with no last message shows the current time.
		views.time.setText(VelremexUtils.getShortTime(msg.getLastMessage() == null ? new Date() : msg.getLastMessage().getReceivedtime()));
		int count = msg.getUnreadCount() == null ? 0 : msg.getUnreadCount().intValue();
		if (count > 0) {
			views.unread.setVisibility(View.VISIBLE);
			// Counts above 99 show as "99+".
			views.unread.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			views.unread.setVisibility(View.GONE);
		}
		if (msg.isHasDetail()) {
			if (!TextUtils.isEmpty(title)) {
				views.nick.setText(String.valueOf(msg.getTitle()));
			} else {
				// Falls back to the owner when no title was resolved.
				views.nick.setText(String.valueOf(msg.getOwner()));
			}
		} else {
			views.nick.setText("");
			// While isLoadingOwner() is true no second request is sent for this row. The handler's
			// MSG_QUERY_XMPP_MESSAGE_FAILED branch clears the flag so a later getView asks again.
			if (!msg.isLoadingOwner()) {
				VelremexServiceImpl.getVelremexService().queryXMPPGroupMessageOwner(msg, mHandler);
			}
		}
		return convertView;
	}

	public VelremexGroup getGroupFromMap(String groupId) {
		return map.get(groupId);
	}

	public void markMessageReaded() {
		for (XMPPGroupMessage msg : mList) {
			if (msg.getUnreadCount() != null) {
				// Null counts are left alone, since they already sort as read.
				msg.setUnreadCount(0l);
			}
		}
		refreshAndSort();
	}

	public void remove(XMPPGroupMessage message) {
		if (message != null) {
			for (XMPPGroupMessage msg : mList) {
				// Matches by owner and removes only the first match. The break is needed because
				// the for-each would throw ConcurrentModificationException on the next step after
				// removing.
				if (msg.getOwner().equals(message.getOwner())) {
					mList.remove(msg);
					break;
				}
			}
			refreshAndSort();
		}
	}

	private void getPhoto(String key, RecyclingImageView image) {
		if (!TextUtils.isEmpty(key)) {
			String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, image, R.drawable.gravatar, url, VelremexUtils.callback, true);
		} else {
			image.setImageResource(R.drawable.gravatar);
		}
	}
}
