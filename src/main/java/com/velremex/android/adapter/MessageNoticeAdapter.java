package com.velremex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * List of group message threads, each row showing title, icon, last message with its time, and
 * unread count.
 */
public final class MessageNoticeAdapter extends VelremexAdapter {
	
	protected static final int RELOAD = 456;

	private final List<XMPPGroupMessage> mList = new ArrayList<XMPPGroupMessage>();

	
	public MessageNoticeAdapter(Context activity) {
		super(activity);
	}

	/**
	 * Replaces the whole list, but null or empty input keeps the current entries, so clear() is
	 * the only way to empty it.
	 */
	public void loadGroupNoticeList(List<XMPPGroupMessage> list) {
		if ((list == null) || (list.isEmpty())) {
			return;
		}
		mList.clear();
		
		for (XMPPGroupMessage mg : list) {
			mList.add(mg); 
		}

		notifyDataSetChanged();
	}

	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public XMPPGroupMessage getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final XMPPGroupMessage mg = getItem(position);
		
		final ViewHolder views;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_list, null);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_message_list_photo);
			views.title = (TextView) convertView.findViewById(R.id.item_message_list_name);
			views.content = (TextView) convertView.findViewById(R.id.item_message_list_last);
			views.time = (TextView) convertView.findViewById(R.id.item_message_list_time);
			views.unread = (TextView) convertView.findViewById(R.id.item_message_list_unread);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		views.title.setText(mg.getTitle());
		
		// Called on every bind, so a recycled row always gets either a download or the
		// placeholder.
		getPhoto(mg.getIcon(), views.photo);
		
		XMPPMessage lm = mg.getLastMessage();
	
		if (lm != null) {
			views.content.setText(lm.getBody());
			views.time.setText(VelremexUtils.getPublishFrontTime(lm.getReceivedtime()));		
		} 
		
		// The badge shows only for a positive count; zero hides it, so no stale number stays on a
		// recycled row.
		if (mg.getUnreadCount() > 0) {
			views.unread.setVisibility(View.VISIBLE);
			views.unread.setText(String.valueOf(mg.getUnreadCount()));
		} else {
			views.unread.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * A null or empty icon key shows the placeholder without downloading. Otherwise the shared
	 * service downloader loads the icon through VelremexUtils.callback.
	 */
	private void getPhoto(String icon, RecyclingImageView lgPhoto){
		if (!TextUtils.isEmpty(icon)) {
			
			final String url = ImageManager.getURLByIconKey(icon);
			
			VelremexServiceImpl.getVelremexService().getDownloader()
					.downloadBitmap(url, lgPhoto, R.drawable.gravatar, url, VelremexUtils.callback,
					true);
		} else {
			lgPhoto.setImageResource(R.drawable.gravatar);
		}
	}
	
	/**
	 * Empties the list and refreshes at once, unlike loadGroupNoticeList, which never empties it.
	 */
	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		RecyclingImageView photo;
		TextView title;
		TextView content;
		TextView time;
		TextView unread;
	}

}
