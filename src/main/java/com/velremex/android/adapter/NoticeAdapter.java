/*
 * Lists in-site notices and fills in missing sender details in the background. updateList appends
 * pages as given, and remove drops a single notice. When a notice has no title, getView shows the
 * author and a placeholder and starts a lookup. That lookup writes the user's nickname and icon
 * into the notice and posts RELOAD, and mHandler then refreshes the list. On the next bind the
 * title is set, so the row shows it and loads the icon.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 
 * 站内信适配器
 *
 */
public final class NoticeAdapter extends VelremexAdapter {
	
	private final List<XMPPNotice> mList = new ArrayList<XMPPNotice>();
	/**
	 * Message code shared by the background lookup and mHandler.
	 */
	static int RELOAD = 202;
	
	 VelremexHandler mHandler = new VelremexHandler(mContext) {
		@Override
		public void doMessage(Message msg) {
			if (msg.what == RELOAD) {
				notifyDataSetChanged();
			}
		}
		
	};
	
	public NoticeAdapter(Context activity) {
		super(activity);
		mList.clear();
	}
	
	/**
	 * Appends without a duplicate check. A null or empty list is ignored and causes no refresh.
	 */
	public void updateList(List<XMPPNotice> list) {
		if(list == null|| list.isEmpty()){
			return;
		}
		for (XMPPNotice map : list) {
			mList.add(map);
		}
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	};
	
	@Override
	public int getCount() {
		return mList != null? mList.size():0;
	}

	@Override
	public XMPPNotice getItem(int position) {
		// There is no range check here, so an out-of-range position throws from ArrayList.get.
		return mList != null? mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private RecyclingImageView photo;
		private TextView nick;
		private TextView time;
		private TextView content;
		private ImageView type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder views;
		XMPPNotice compoStationLet = getItem(position);

		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_notice, null);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_notice_photo);
			views.nick = (TextView) convertView.findViewById(R.id.item_notice_name);
			views.time = (TextView) convertView.findViewById(R.id.item_notice_time);
			views.content = (TextView) convertView.findViewById(R.id.item_notice_content);

			views.type = (ImageView) convertView.findViewById(R.id.item_notice_type);

			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		
		if(compoStationLet != null){
		// Until a lookup fills in the title, every bind of this row starts another lookup.
		if(TextUtils.isEmpty(compoStationLet.getTitle())){
			views.nick.setText(compoStationLet.getAuthor());
			views.photo.setImageResource(R.drawable.gravatar);
			reLoadNotice(compoStationLet.getAuthor(), position);
		}else{
			views.nick.setText(compoStationLet.getTitle());
			getPhoto(compoStationLet.getIcon(), views.photo);
		}
		
		views.content.setText(compoStationLet.getContent());
		// A null publish time is shown as "未知".
		views.time.setText(compoStationLet.getPubtime() == null ? "未知": VelremexUtils.getPublishFrontTime(compoStationLet.getPubtime()));
		
		// The match on "urgent" is case-sensitive. Any other priority clears the image, which
		// matters for recycled rows.
		if("urgent".equals(compoStationLet.getPriority())){
			views.type.setImageResource(R.drawable.notice_urgent);
		} else {
			views.type.setImageBitmap(null);
		}
		}
		return convertView;
	}
	
	public void remove(XMPPNotice comp) {
		if(comp != null) {
			// Removes the first notice equal to comp.
			mList.remove(comp);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies the nickname and icon into the notice bound at this position, then posts RELOAD.
	 * When the lookup returns null, nothing is changed.
	 */
	private void reLoadNotice(final String userId, final int position){
		final XMPPNotice notice = getItem(position);
		// The task holds the notice fetched at call time, so it updates that object even if rows
		// shift before it finishes.
		SyncTaskExecutor.executeTask(new NormalSyncTask(mHandler){
			@Override
			public void process() {
				VelremexUser mData = UserComponent.defaultComponent().queryVelremexUserDetail(userId);
				if(mData != null){
					notice.setTitle(mData.getNickname());
					notice.setIcon(mData.getIcon());
					sendMessage(RELOAD);
				}
			}
		});
	}
	
	private void getPhoto(final String iconKey, RecyclingImageView imageView) {
		if (!TextUtils.isEmpty(iconKey)) {
			final String url = ImageManager.getURLByIconKey(iconKey);
			mDownloader.downloadBitmap(url, imageView, R.drawable.gravatar, url, VelremexUtils.callback, true);
		} else {
			imageView.setImageResource(R.drawable.gravatar);
		}
	}		
}
