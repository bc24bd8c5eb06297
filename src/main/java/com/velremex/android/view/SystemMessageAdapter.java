/*
 * Binds system messages (XMPPMessage rows) to item_system_message views and offers an action
 * button for request-type messages. getView reuses a HolderView whose fields InjectCore fills from
 * the annotations. It then sets the icon, sender, text and time, and picks the button state from
 * the message's type and done status. Taps on a pending button go to the OnMessageDispose callback
 * installed by the owning list view. statusChange lets that owner mark a message handled and
 * redraw the list.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPReadStatus;
import com.velremex.android.ui.R;
import com.velremex.bean.Friendly;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public class SystemMessageAdapter extends PageAdapter<XMPPMessage> {
	/**
	 * Null until setMessageDispose is called, and button taps are ignored while it is null.
	 */
	private OnMessageDispose mDispose;

	public interface OnMessageDispose {
		public void onDispose(XMPPMessage msg);
	}

	public SystemMessageAdapter(Context context) {
		super(context);
	}

	protected void setMessageDispose(OnMessageDispose l) {
		this.mDispose = l;
	}

	public void remove(Friendly f) {
		this.mList.remove(f);
		this.notifyDataSetChanged();
	}

	/**
	 * Finds the first message whose sid equals msgid, marks it read and stores the new done
	 * status. The list redraws even when no id matched, and a negative id skips everything.
	 */
	protected void statusChange(int msgid, String status) {
		if (msgid >= 0) {
			for (XMPPMessage msg : mList) {
				if(msg.getSid() == msgid){
					msg.setReadStatus(XMPPReadStatus.READED.getStatus());
					msg.setSdoneStatus(status);
					break;
				}
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final XMPPMessage item = getItem(position);
		final String type =item.getStype();
		final String status = item.getSdoneStatus();
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			// injectOriginalObject inflates the layout named in HolderView's InjectLayout, fills
			// its InjectView fields and returns the root view.
			convertView = InjectCore.injectOriginalObject(holder);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// A null sender icon key sets ic_friend_2 directly instead of starting a download.
		if (item.getSenderIcon() != null)
			mDownloader.downloadBitmap(item.getSenderIcon(), holder.icon, R.drawable.ic_friend_2, 
					ImageUtils.getBigIconOption());
		else
			holder.icon.setImageResource(R.drawable.ic_friend_2);
		// With no sender name, the sender value is shown through String.valueOf.
		if (StringUtils.isEmpty(item.getSenderName()))
			holder.subject.setText(String.valueOf(item.getSender()));
		else
			holder.subject.setText(item.getSenderName());
		holder.content.setText(item.getContent());
		holder.time.setText(DateUtils.toDateString(item.getSendTime(), "HH:mm"));
		// The listener is cleared first because convert views are recycled; otherwise a reused row
		// could keep a listener bound to an earlier message.
		holder.bntAgree.setOnClickListener(null);
		// 查询状态
		if (type.equals("0")||type.equals("1")||type.equals("2")) { //同意加群或者同意加好友
			holder.bntAgree.setVisibility(View.VISIBLE);
			// Status "0" is the only state with a clickable accept button. "3" shows the agreed
			// label, and any other value shows the refused label; both use the ic_msg_status
			// background.
			if (status.equals("0")) {
				holder.bntAgree.setTextColor(mActivity.getResources().getColor(R.color.black));
				holder.bntAgree.setText("同意");
				holder.bntAgree.setBackgroundResource(R.drawable.ic_bnt_agree);
				holder.bntAgree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDispose != null)
							mDispose.onDispose(item);
					}
				});
			}else if (status.equals("3")) {
				holder.bntAgree.setTextColor(mActivity.getResources().getColor(R.color.text_hint_color));
				holder.bntAgree.setText("已同意");
				holder.bntAgree.setVisibility(View.VISIBLE);
				holder.bntAgree.setBackgroundResource(R.drawable.ic_msg_status);
			} else {
				holder.bntAgree.setTextColor(mActivity.getResources().getColor(R.color.text_hint_color));
				holder.bntAgree.setText("已拒绝");
				holder.bntAgree.setVisibility(View.VISIBLE);
				holder.bntAgree.setBackgroundResource(R.drawable.ic_msg_status);
			}
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the row.
			holder.bntAgree.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Holds the views of one row; the annotations tell InjectCore which layout to inflate and
	 * which view id fills each field.
	 */
	@InjectLayout(layout = R.layout.item_system_message)
	private class HolderView {
		@InjectView(id = R.id.item_friends_photo)
		RecyclingImageView icon;
		@InjectView(id = R.id.item_message_title)
		TextView subject;
		@InjectView(id = R.id.item_message_content)
		TextView content;
		@InjectView(id = R.id.item_message_status)
		TextView status;
		@InjectView(id = R.id.item_message_time)
		TextView time;
		@InjectView(id = R.id.item_message_bnt)
		TextView bntAgree; // 忽略 or 同意按钮
	}

}
