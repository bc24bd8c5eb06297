/*
 * Binds group member records to rows that show a nickname, an age, a sex icon and a downloaded
 * avatar, recycling rows through a holder kept in each view's tag.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.Friendly;
import com.velremex.bean.VelremexGroupMember;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public class UserGroupMembersAdapter extends PageAdapter<VelremexGroupMember> {

	public UserGroupMembersAdapter(Context context) {
		super(context);
	}

	public void remove(Friendly friendly) {
		mList.remove(friendly);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelremexGroupMember user = getItem(position);
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			// The row is built once from the holder. Later calls get that holder back from the
			// recycled view's tag.
			convertView = InjectCore.injectOriginalObject(holder);
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();
		holder.nickname.setText(user.getNickname());
		// String.valueOf is needed because TextView.setText(int) would treat the age as a string
		// resource id.
		holder.age.setText(String.valueOf(user.getAge()));
		String sex = user.getSex();
		// Only the exact value "M" picks the male icon. Null, "F" or any other value falls through
		// to the female icon.
		if (sex != null && sex.equals("M"))
			holder.sex.setBackgroundResource(R.drawable.ic_sex_male);
		else
			holder.sex.setBackgroundResource(R.drawable.ic_sex_female);
		mDownloader.downloadBitmap(user.getIcon(), holder.icon,
				R.drawable.ic_friend_2);
		return convertView;
	}

	@InjectLayout(layout = R.layout.item_group_member)
	private class HolderView {
		@InjectView(id = R.id.item_friends_photo)
		RecyclingImageView icon;
		@InjectView(id = R.id.item_friends_nickname)
		TextView nickname;
		@InjectView(id = R.id.item_friends_sexicon)
		TextView sex;
		@InjectView(id = R.id.item_friends_age)
		TextView age;
	}
}
