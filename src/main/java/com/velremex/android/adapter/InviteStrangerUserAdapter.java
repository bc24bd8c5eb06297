/*
 * Shows a checkable list of users to invite and fetches each user's details when their row is
 * drawn. loadStrangerUserList adds users unchecked. getView draws a user whose isDetail flag is
 * off as "(username)" with the default image, and asks UserComponent for the details, with handler
 * as the reply target. On success, handler marks the returned record as detailed, swaps it into
 * mList in place of the user with that username, and redraws, so the next getView shows nickname
 * and avatar.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public final class InviteStrangerUserAdapter extends VelremexAdapter implements AdapterView.OnItemClickListener {

	/**
	 * mList and isSelected run in parallel by index; loadStrangerUserList always adds to both
	 * together.
	 */
	private final ArrayList<VelremexUser> mList = new ArrayList<VelremexUser>();
	private final ArrayList<Boolean> isSelected = new ArrayList<Boolean>();

	public InviteStrangerUserAdapter(Context activity) {
		super(activity);
		mList.clear();
		isSelected.clear();
	}

	public void loadStrangerUserList(List<VelremexUser> list) {
		// Null or empty input changes nothing.
		if ((list == null) || (list.isEmpty())) return;
		for (VelremexUser user : list) {
			mList.add(user);
			isSelected.add(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public VelremexUser getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VelremexUser item = getItem(position);

		final InviteTeamerHolder holder;
		if (convertView == null) {
			holder = new InviteTeamerHolder();
			convertView = mInflater.inflate(R.layout.commom_listview_item02, null);
			holder.gravatar = (RecyclingImageView) convertView.findViewById(R.id.commom_listview_item02_gravatar);
			holder.name = (TextView) convertView.findViewById(R.id.commom_listview_item02_name);
			holder.img = (ImageView) convertView.findViewById(R.id.commom_listview_item02_img);
			convertView.setTag(holder);
		} else {
			holder = (InviteTeamerHolder) convertView.getTag();
		}
		
		String uid = item.getUsername();

		
		// Only records swapped in by handler, or users already flagged as detailed, reach this
		// branch.
		if (item.isDetail() == true) {
			// A null nickname becomes an empty string, so the label reads "(username)" in that
			// case too.
			String name = item.getNickname() != null ? item.getNickname() : "";
			holder.name.setText(name + "(" + item.getUsername() + ")");
			
			String key = item.getIcon();
			final String url = ImageManager.getURLByIconKey(key);
			mDownloader.downloadBitmap(url, holder.gravatar, R.drawable.gravatar, url, callback, true);	
			
		} else {
			holder.name.setText("(" + uid + ")");
			holder.gravatar.setImageResource(R.drawable.gravatar);
			// This request goes out each time an undetailed row is drawn, until a reply replaces
			// that user in mList.
			UserComponent.defaultComponent().queryUserDetail(item.getUsername(),  true, handler);
		}
		
		if (isSelected.get(position) == true) {
			holder.img.setImageResource(R.drawable.check_select);
		} else {
			holder.img.setImageResource(R.drawable.check_normal);
		}

		return convertView;
	}

	class InviteTeamerHolder {
		RecyclingImageView gravatar;
		TextView name;
		ImageView img;
	}
	
	
	public ArrayList<String> getSelectUser(){
		ArrayList<String> list = new ArrayList<String>();
		// Usernames come back in list order, taken from the current mList entries, which may be
		// the swapped-in records.
		for (int i = 0; i < isSelected.size(); i ++) {
			if (isSelected.get(i) == true) {
				list.add(mList.get(i).getUsername());
			}
		}
		return list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes isSelected directly; each click flips the flag and redraws.
		if (isSelected.get(position) == true) { // 已经被选中
			isSelected.set(position, false);			
		}else{
			isSelected.set(position, true);
		}
		notifyDataSetChanged();
	}
	
	
	
   private VelremexHandler handler = new VelremexHandler(mContext) {
		
		@Override
    	public void doMessage(Message msg) {

			switch (msg.what) {

			// user detail query result
			case IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED:
				VelremexUser vcard = (VelremexUser)msg.obj;
				// Setting the flag is what moves the row onto the detailed branch in getView.
				vcard.setDetail(true);   				
				// 更新列表
				int len = mList.size();
				// Only the first user whose username matches is replaced; isSelected is not
				// touched, so the check stays at that position.
				for (int i = 0; i < len; i ++) {
					VelremexUser user = mList.get(i);
					if (user.getUsername().equals(vcard.getUsername())) {
						mList.set(i, vcard);
						break;
					}
				}
				
				notifyDataSetChanged();
				
				break;
			
			}

		}
	};
	
	
	
	/**
	 * Each downloaded bitmap passes through ImageManager.createBitmap before display;
	 * downloadFinish is empty.
	 */
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		@Override
		public void downloadFinish(ImageItem imageItem, Bitmap bitmap) {
		}

		@Override
		public Bitmap handleBitmap(ImageItem imageItem, Bitmap bitmap, boolean isCache) {
			return ImageManager.createBitmap(bitmap);
		}
	};
}
