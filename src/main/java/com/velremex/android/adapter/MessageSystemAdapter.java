/*
 * Shows system messages as list rows, with unread ones sorted ahead of read ones. updateList and
 * remove change the message list, then re-sort and refresh. getView draws each row and, when the
 * sender's user details are not yet cached, starts a lookup task. That task stores the result in
 * the shared user map and posts RELOAD to the handler, whose doMessage re-sorts and refreshes, so
 * getView runs again and finds the user for its photo. Until then the row shows the default
 * avatar.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 系统消息列表
 * 
 */
public final class MessageSystemAdapter extends VelremexAdapter{	 
	/**
	 * Cache of user details keyed by sender id; the lookup task writes it and getView reads it,
	 * hence the synchronized wrapper.
	 */
	private Map<String,VelremexUser> map = Collections.synchronizedMap(new HashMap<String, VelremexUser>());
	public MessageSystemAdapter(Context mContext) {
		super(mContext);
	}
	/**
	 * Messages in display order; updateList replaces them and refreshAndSort reorders them after
	 * each change.
	 */
	private final List<XMPPMessage> mList = new ArrayList<XMPPMessage>();
	public void updateList(List<XMPPMessage> list){
		// A null or empty list leaves the current messages as they are, so this cannot empty the
		// adapter; clear does that.
		if(list != null && !list.isEmpty()){
			mList.clear();
			for (XMPPMessage message : list) {
				mList.add(message);
			}
			refreshAndSort();
		}
	}
	private void refreshAndSort(){
		// unread messages are moved to the top
		Collections.sort(mList, new Comparator<XMPPMessage>() {
			@Override
			public int compare(XMPPMessage lhs, XMPPMessage rhs) {
				String ls = lhs.getState();
				String rs = rhs.getState();
				// A null or empty state counts as read, so such messages sort with the read ones.
				boolean lu = !StringUtils.isEmpty(ls) && ls.equals(GlobalConstants.MESSAGE_UNREAD);
				boolean ru = !StringUtils.isEmpty(rs) && rs.equals(GlobalConstants.MESSAGE_UNREAD);
				// Collections.sort is stable, so within the unread and read groups messages keep
				// their previous order; e.g. [read A, unread B, read C, unread D] becomes [B, D,
				// A, C].
				if(ru && !lu){
					return 1;
				}else if(lu && !ru){
					return -1;
				}else{
					return 0;
				}
			}
		});
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public XMPPMessage getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMPPMessage message = getItem(position);
		// The photo belongs to the sub-sender id when there is one, otherwise to the sender id.
		String userId = message.getSubfromid();
		if(TextUtils.isEmpty(userId)){
			userId = message.getFromid();
		}
		VelremexUser user = map.get(userId);
		// Each bind of a row whose user is not yet cached starts another lookup, until one of them
		// stores the user and triggers RELOAD.
		if(user == null){
			downLoadUser(userId);
		}
		ViewHolder views;	
		if(convertView == null){
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_list, null);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_message_list_photo);
			views.title = (TextView) convertView.findViewById(R.id.item_message_list_name);
			views.content = (TextView) convertView.findViewById(R.id.item_message_list_last);
			views.time = (TextView) convertView.findViewById(R.id.item_message_list_time);
			views.unread = (TextView) convertView.findViewById(R.id.item_message_list_unread);
			views.icNew = (ImageView) convertView.findViewById(R.id.item_message_list_new);
			convertView.setTag(views);
		}else{
			views = (ViewHolder) convertView.getTag();
		}
		views.title.setText(getTitle(message.getType()));
		views.content.setText(message.getBody());
		views.time.setText(VelremexUtils.parseMS(message.getReceivedtime().getTime()));
		// The unread-count view is always hidden; only the new-message icon marks unread rows.
		views.unread.setVisibility(View.GONE);
		if(message.getState().equals(GlobalConstants.MESSAGE_UNREAD)){
			views.icNew.setVisibility(View.VISIBLE);
		}else{
			views.icNew.setVisibility(View.GONE);
		}
		if(user != null)
			getPhoto(user.getIcon(), views.photo);
		else {
			views.photo.setImageResource(R.drawable.gravatar);
		}
		return convertView;
	}
	private void downLoadUser(final String userId){
		SyncTaskExecutor.executeTask(new NormalSyncTask(handler) {
			@Override
			public void process() {
				// An empty id is skipped and a null result leaves the map unchanged, so the row
				// keeps the default avatar.
				if(!TextUtils.isEmpty(userId)){
					VelremexUser vcard =	UserComponent.defaultComponent().queryVelremexUserDetail(userId);
					if(vcard != null){
						map.put(userId, vcard);
						// Posting through the handler makes the re-sort and refresh run in
						// doMessage rather than inside this task.
						sendMessage(RELOAD);
					}
				}
			}
		});
	}
	private void getPhoto(String key, RecyclingImageView image){
		// An empty icon key shows the default avatar directly; otherwise the downloader loads the
		// image from the URL built from the key, with the default avatar as placeholder.
		if(!TextUtils.isEmpty(key)){
			String url = ImageManager.getURLByIconKey(key);
			VelremexServiceImpl.getVelremexService().getDownloader().downloadBitmap(url, image, R.drawable.gravatar, url, VelremexUtils.callback, true);
		}else{
			image.setImageResource(R.drawable.gravatar);
		}
	}
	public void remove(XMPPMessage message) {
		if(message != null){
			for (XMPPMessage mess : mList) {
				// Only the first match is removed. Breaking right after the removal ends the
				// for-each before its iterator is used again, which avoids a
				// ConcurrentModificationException.
				if(mess.getId() == message.getId()){
					mList.remove(mess);
					break;
				}
			}
			// Re-sorts and refreshes even when no message matched.
			refreshAndSort();
		}
	}
	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Maps a system message type to its fixed Chinese row title; a type not in the chain gives an
	 * empty title.
	 */
	private String getTitle(String type){
		return type.equals(GlobalConstants.TYPE_SYSTEM_GROUP_APLLYE_AGREED) ? "组群同意申请" : 
			type.equals(GlobalConstants.TYPE_SYSTEM_GROUP_APLLYE_REFUSED)?"组群拒绝申请":
			type.equals(GlobalConstants.TYPE_SYSTEM_GROUP_APLLYING)?"组群申请" :
			type.equals(GlobalConstants.TYPE_SYSTEM_GROUP_INVITING)?"组群邀请" :
			type.equals(GlobalConstants.TYPE_SYSTEM_GROUP_INVITING_AGREE)?"组群同意邀请" :
			type.equals(GlobalConstants.TYPE_SYSTEM_GROUP_INVITING_AGREED)?"组群接受到对方同意" :
			type.equals(GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYE_AGREED) ? "行程同意申请" : 
			type.equals(GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYE_REFUSED)?"行程拒绝申请":
			type.equals(GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYING)?"行程申请" :
			type.equals(GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING)?"行程邀请" :
			type.equals(GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING_AGREE)?"行程同意邀请" :
			type.equals(GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING_AGREED)?"行程接受到对方同意" :
			type.equals(GlobalConstants.TYPE_SYSTEM_PERSON)?"好友请求":
			type.equals(GlobalConstants.TYPE_SYSTEM_NOT_HANDLE)?"通知":"";
	}
	/**
	 * ViewHolder
	 */
	static final class ViewHolder {
		RecyclingImageView photo;
		TextView title;
		TextView content;
		TextView time;
		TextView   unread;
		ImageView icNew;
	}
	/**
	 * Message code the lookup task sends to ask for a re-sort and refresh.
	 */
	protected static final int RELOAD = 99;
	/**
	 * Receives RELOAD from the lookup tasks; any other message code is ignored.
	 */
	private VelremexHandler handler = new VelremexHandler(mContext) {
		@Override
		public void doMessage(Message msg) {
			if(msg.what == RELOAD){
				refreshAndSort();
			}
		}
	};

}
