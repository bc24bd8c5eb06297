/*
 * Binds Friendly records to list rows that show a nickname, a signature, a divider and a
 * downloaded icon. It uses the inherited mList, mDownloader and getItem. Rows are recycled through
 * a holder kept in each view's tag. Both removal methods change mList and then notify the list so
 * it redraws.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.Friendly;
import com.velremex.utils.ImageUtils;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public class UserFriendlyAdapter extends PageAdapter<Friendly> {

	public UserFriendlyAdapter(Context context) {
		super(context);
	}

	public void setFriendRelation(boolean isAdd) {
	}

	/**
	 * 删除自己的好友
	 * 
	 * @param friendly
	 */
	public void remove(Friendly friendly) {
		mList.remove(friendly);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only the first entry whose numberid matches, then stops. Breaking right after the
	 * removal keeps the for-each iterator from moving on over a list that has just changed. If
	 * nothing matches, nothing is removed, but the list is still notified.
	 */
	public void removeFriendly(int numberid) {
		for (Friendly friendly : mList) {
			if (friendly.getNumberid() == numberid) {
				mList.remove(friendly);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friendly user = getItem(position);
		HolderView holder = null;
		// A new row is built from the holder and the holder is stored as the tag. A recycled
		// convertView then hands back the same holder with its fields already bound.
		if (convertView == null) {
			holder = new HolderView();
			convertView = InjectCore.injectOriginalObject(holder);
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();
		// A null nickname falls back to the number id, so numberid 1024 shows "1024".
		// String.valueOf is needed because setText(int) would read the int as a string resource
		// id.
		holder.nickname.setText(user.getNickname() != null ? user.getNickname() : String.valueOf(user
				.getNumberid()));
		holder.signature.setText(user.getSignature());
		holder.line.setVisibility(View.VISIBLE);
		mDownloader.downloadBitmap(user.getIcon(), holder.icon,
				R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
		return convertView;
	}

	@InjectLayout(layout = R.layout.item_friends)
	private class HolderView {
		@InjectView(id = R.id.item_friends_photo)
		RecyclingImageView icon;
		@InjectView(id = R.id.item_friends_nickname)
		TextView nickname;
		@InjectView(id = R.id.item_friends_signature)
		private TextView signature;
		@InjectView(id = R.id.add_friend)
		private ImageView addFriend;
		@InjectView(id = R.id.item_line)
		View line;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
	}

}
