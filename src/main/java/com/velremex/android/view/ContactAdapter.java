/*
 * List adapter for picking contacts: each row shows name(phone) and a check icon. Selection is
 * stored on the ContactFriend objects themselves, so toggling a row changes the caller's bean, and
 * getSelectFriend collects the ones marked selected.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.ContactFriend;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends VelremexAdapter {
	private final ArrayList<ContactFriend> mList = new ArrayList<ContactFriend>();

	public ContactAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ContactFriend getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ContactFriend item = getItem(position);
		HolderView holder;
		if(convertView == null) {
			holder = new HolderView();
			// Child views are looked up once when the row is inflated and reused through the tag.
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
			holder.mName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.mStateView = (ImageView) convertView.findViewById(R.id.contact_state_img);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Example: name "Ann" and phone "123" are shown as Ann(123).
		holder.mName.setText(item.getName()+"("+item.getPhoneNumber()+")");
		
		if(getSelectState(position)) {
			holder.mStateView.setImageResource(R.drawable.ic_check_select_state);
		} else {
			holder.mStateView.setImageResource(R.drawable.ic_check_normal_state);
		}
		
		return convertView;
	}
	
	/**
	 * Flips the stored flag and redraws; position must be within the current list.
	 */
	public void setSelectState(int position) {
		boolean state = getSelectState(position);
		mList.get(position).setSelected(!state);
		notifyDataSetChanged();
	}
	
	private boolean getSelectState(int position) {
		return mList.get(position).isSelected();
	}

	protected void loadData(List<ContactFriend> list) {
		// Null or empty input leaves the old rows in place.
		if(list == null || list.isEmpty()) {
			return;
		}
		clear();
		for(ContactFriend bean : list) {
			mList.add(bean);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void clear() {
		 // Does not call notifyDataSetChanged, so the view keeps showing the old rows until the
		 // next refresh.
		 mList.clear();
	}
	
	public ArrayList<ContactFriend> getSelectFriend() {
		// Returns a new list in list order; it is empty when nothing is selected.
		ArrayList<ContactFriend> selectFriendList = new ArrayList<ContactFriend>();
		for(ContactFriend friend : mList) {
			if(friend.isSelected()) {
				selectFriendList.add(friend);
			}
		}
		return selectFriendList;
	}

	private class HolderView {
		TextView mName; //显示联系人名称
		ImageView mStateView; //联系人选择状态
	}
}
