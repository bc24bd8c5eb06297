package com.velremex.android.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.im.GroupMessage;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPMimeType;
import com.velremex.android.im.XMPPReadStatus;
import com.velremex.android.im.XMPPType;
import com.velremex.android.ui.R;
import com.velremex.android.view.PageAdapter;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 对话消息
 * 
 */
public class GroupSessionAdapter extends PageAdapter<GroupMessage> {

	public GroupSessionAdapter(Context context) {
		super(context);
	}

	protected void insertSession(XMPPMessage session, MessageNumberCallback callback) {
		XMPPType nt = XMPPType.parserType(session.getType());
		boolean exist = false;
		for (GroupMessage ses : mList) {
			XMPPType type = XMPPType.parserType(ses.getType());
			if (type == nt) {
				if ((type == XMPPType.PERSONAL_CHAT) || (type == XMPPType.GROUP_CHAT)) {
					if (ses.getAuthor() == session.getAccepter()) {// 相同的接受人
						ses.setContent(session.getContent());
						ses.setLastDate(session.getSendTime());
						ses.setMimeType(session.getMimeType());
						if (session.getReadStatus() == XMPPReadStatus.UNREAD.getStatus()) {
							ses.setUnread(ses.getUnread() + 1);
							callback.callback(1);
						}
						if (ses.getType() == XMPPType.PERSONAL_CHAT.getType()) {// 个人
							ses.setSubject(session.getSenderName());
							ses.setIcon(session.getSenderIcon());
						} else if (ses.getType() == XMPPType.GROUP_CHAT.getType()) {// 群组
							ses.setSubject(session.getAccepterName());
							ses.setIcon(session.getAccepterIcon());
						}
						exist = true;
						break;
					}
				} else if ((type == XMPPType.SYSTEM) || (type == XMPPType.DYNAMIC)) {
					if (type == XMPPType.DYNAMIC) {
						ForumBean bean = session.getReplyBean();
						if ((bean != null) && (bean.getContents().size() > 0)) {
							ForumContentBean fc = bean.getContents().get(0);
							String content = fc.getContent();
							if (StringUtils.isEmpty(content))
								content = "你有了新的动态";
							ses.setContent(content);
						} else {
							ses.setContent("你有了新的动态");
						}

					} else {
						ses.setContent(session.getContent());
					}
					ses.setLastDate(session.getSendTime());
					ses.setMimeType(session.getMimeType());
					if (session.getReadStatus() == XMPPReadStatus.UNREAD.getStatus()) {
						ses.setUnread(ses.getUnread() + 1);
						if (type == XMPPType.SYSTEM)
							callback.callback(1);
					}
					exist = true;
					break;
				}

			}
		}
		if (!exist) {
			if ((nt == XMPPType.PERSONAL_CHAT) || (nt == XMPPType.GROUP_CHAT)) {
				GroupMessage msg = new GroupMessage();
				msg.setAuthor(session.getAccepter());
				msg.setContent(session.getContent());
				msg.setType(nt.getType());
				if (nt == XMPPType.PERSONAL_CHAT) {
					msg.setSubject(session.getSenderName());
					msg.setIcon(session.getSenderIcon());
				} else {
					msg.setSubject(session.getAccepterName());
				}
				msg.setLastDate(session.getSendTime());
				msg.setMimeType(session.getMimeType());
				msg.setUnread(1);
				mList.add(msg);
				callback.callback(1);
			}
		}
		sort();
	}

	protected void sort() {
		List<GroupMessage> fixed = new ArrayList<GroupMessage>();
		List<GroupMessage> sessions = new ArrayList<GroupMessage>();
		for (GroupMessage group : mList) {
			if ((group.getType() == XMPPType.SYSTEM.getType())
					|| (group.getType() == XMPPType.DYNAMIC.getType())) {
				fixed.add(group);
			} else {
				sessions.add(group);
			}
		}
		Collections.sort(sessions, new Comparator<GroupMessage>() {
			@Override
			public int compare(GroupMessage lhs, GroupMessage rhs) {
				return rhs.getUnread() - lhs.getUnread();
			}
		});

		mList.clear();
		mList.addAll(fixed);
		mList.addAll(sessions);
		fixed.clear();
		sessions.clear();
		notifyDataSetChanged();
	}

	/**
	 * 删除会话
	 * 
	 * @param accepter
	 */
	public void removeSession(int accepter) {
		for (GroupMessage group : mList) {
			XMPPType type = XMPPType.parserType(group.getType());
			if ((type != XMPPType.DYNAMIC) && (type != XMPPType.SYSTEM)) {
				if (group.getAuthor() == accepter) {
					mList.remove(group);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMessage item = getItem(position);
		XMPPType type = XMPPType.parserType(item.getType());
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = InjectCore.injectOriginalObject(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		if (type == XMPPType.SYSTEM) {
			holder.icon.setImageResource(R.drawable.ic_xitongxiaoxi);
		} else if (type == XMPPType.DYNAMIC) {
			holder.icon.setImageResource(R.drawable.ic_message_dongtai);
		} else if (type == XMPPType.PERSONAL_CHAT) {
			int deficon = R.drawable.ic_friend_2;
			if (item.getSex() != null) {
				if (item.getSex().equals("M")) {
					deficon = R.drawable.ic_msg_m;
				} else if (item.getSex().equals("F")) {
					deficon = R.drawable.ic_msg_f;
				}
			}
			if (item.getIcon() != null) {
				mDownloader.downloadBitmap(item.getIcon(), holder.icon, deficon,
						ImageUtils.getBigIconOption());
			} else {
				holder.icon.setImageResource(deficon);
			}
		} else if (type == XMPPType.GROUP_CHAT) {
			if (item.getIcon() != null) {
				mDownloader.downloadBitmap(item.getIcon(), holder.icon, R.drawable.ic_group_1,
						ImageUtils.getBigIconOption());
			} else {
				holder.icon.setImageResource(R.drawable.ic_group_1);
			}
		} else {
			holder.icon.setImageResource(R.drawable.logo);
		}
		holder.title.setText(item.getSubject());
		holder.time.setText(DateUtils.toDateString(item.getLastDate(), "yyyy-MM-dd HH:mm"));
		XMPPMimeType mime = XMPPMimeType.parserType(item.getMimeType());
		if (mime == XMPPMimeType.TEXT) {
			holder.content.setText(ExpressionParser.parse(item.getContent(), mContext, true));
		} else if (mime == XMPPMimeType.IMAGE) {
			holder.content.setText("图片");
		} else if (mime == XMPPMimeType.VOICE) {
			holder.content.setText("语音");
		} else {
			holder.content.setText(item.getContent());
		}
		int count = item.getUnread();

		if (count > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			if (count < 10) {
				holder.unread.setBackgroundResource(R.drawable.ic_msg_bg_s);
				holder.unread.setText(String.valueOf(item.getUnread()));
			} else if (count > 99) {
				holder.unread.setBackgroundResource(R.drawable.ic_msg_bg_b);
				holder.unread.setText("99+");
			} else {
				holder.unread.setBackgroundResource(R.drawable.ic_msg_bg_b);
				holder.unread.setText(String.valueOf(item.getUnread()));
			}
		} else {
			holder.unread.setVisibility(View.INVISIBLE);
			holder.unread.setText("");
		}
		return convertView;
	}

	@InjectLayout(layout = R.layout.item_message_layout)
	private class HolderView {
		@InjectView(id = R.id.item_message_icon)
		RecyclingImageView icon;
		@InjectView(id = R.id.item_message_title)
		TextView title;
		@InjectView(id = R.id.item_message_time)
		TextView time;
		@InjectView(id = R.id.item_message_content)
		TextView content;
		@InjectView(id = R.id.item_message_unread)
		TextView unread;
	}

	public interface MessageNumberCallback {

		public void callback(int count);
	}
}
