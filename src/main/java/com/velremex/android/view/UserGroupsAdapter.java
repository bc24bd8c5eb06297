/*
 * Binds groups to rows that show the group's name, its male and female counts, a description and a
 * downloaded icon. Rows are recycled through a holder kept in each view's tag. removeGroup deletes
 * one group from the inherited mList by its group number and notifies the list.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.VelremexGroup;
import com.velremex.utils.ImageUtils;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public class UserGroupsAdapter extends PageAdapter<VelremexGroup> {
	
	public UserGroupsAdapter(Context context) {
		super(context);
	}
	
	public void setGroupRelation(boolean isAdd) {
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
	}
	
	/**
	 * 删除群
	 * @param groupname
	 */
	public void removeGroup(int groupname) {
		// Numbers of zero or below are ignored outright and the list is not notified, so
		// removeGroup(0) does nothing.
		if (groupname <= 0) {
			return;
		}
		// The loop stops at the first match. Breaking right after remove keeps the for-each
		// iterator from continuing over the changed list.
		for (VelremexGroup group : mList) {
			if (group.getGroupname() == groupname) {
				mList.remove(group);
				break;
			}
		}
		notifyDataSetChanged();  
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelremexGroup group = getItem(position);
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = InjectCore.injectOriginalObject(holder);
			convertView.setTag(holder);
		} else
			holder = (HolderView) convertView.getTag();
		// The name row shows getNickname, not the group number.
		holder.groupname.setText(group.getNickname());
		// The counts go through String.valueOf because setText(int) would treat them as string
		// resource ids.
		holder.boys.setText(String.valueOf(group.getMans()));
		holder.girls.setText(String.valueOf(group.getWomans()));
		holder.des.setText(group.getDescription());
		mDownloader.downloadBitmap(group.getIcon(), holder.icon, R.drawable.ic_group_1,
				ImageUtils.getBigIconOption());
		return convertView;
	}
	
	@InjectLayout(layout = R.layout.item_groups)
	private class HolderView {
		@InjectView(id = R.id.item_groups_photo)
		RecyclingImageView icon;
		@InjectView(id = R.id.item_groups_name)
		TextView groupname;
		@InjectView(id = R.id.item_groups_male)
		TextView boys;
		@InjectView(id = R.id.item_groups_female)
		TextView girls;
		@InjectView(id = R.id.item_groups_notice)
		TextView des;
		@InjectView(id = R.id.add_group)
		ImageView addGroup;
	}

}
