/*
 * Holds contacts in one list and, in a second list, a checked flag for each contact. loadData
 * fills both lists together, and each flag starts unchecked. setSelectState flips one flag and
 * redraws the list. getView shows the name with the phone number and a checked or unchecked image.
 * getSelectFriend collects the checked contacts in list order. Both lists must stay the same
 * length and in the same order, so every method that changes one list also changes the other.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.model.ContactFriend;
import com.velremex.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public final class ContactAdapter extends VelremexAdapter{

	private final  ArrayList<ContactFriend> mList = new ArrayList<ContactFriend>();
	
	/**
	 * Index i holds the checked state of mList.get(i), so the two lists stay the same size.
	 */
	private final ArrayList<Boolean> mSelectState = new ArrayList<Boolean>();
	
	
	protected ContactAdapter(Context context) {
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


	/**
	 * Toggles rather than sets: two calls on position 3 leave it unchecked again. The position
	 * must be below getCount(), or the list access throws.
	 */
	public void setSelectState(int position){
		boolean select = !getSelectState(position);
		mSelectState.set(position,select);
		notifyDataSetChanged();
	}
	
	
	public boolean getSelectState(int position){
		return mSelectState.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactFriend item = getItem(position);
		HolderView holder;
		if(convertView==null){
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
			holder.mName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.mStateView = (ImageView) convertView.findViewById(R.id.contact_state_img);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		
		// The row reads as name followed by the phone number in brackets, and the checked image
		// follows the flag at the same index.
		holder.mName.setText(item.getName() + "("+item.getPhoneNumber()+")");
		if(getSelectState(position)){
			holder.mStateView.setImageResource(R.drawable.check_select);
		}else{
			holder.mStateView.setImageResource(R.drawable.check_normal);
		}
		return convertView;
	}

	protected void loadData(List<ContactFriend> list) {
		// A null or empty list returns at once, so the old rows stay on screen instead of being
		// cleared.
		if(list==null||list.isEmpty()){
			return ;
		}
		clear();
		for (ContactFriend contactFriend : list) {
			mList.add(contactFriend);
			mSelectState.add(false);
		}
		notifyDataSetChanged();
	}
	
	
	@Override
	public void clear() {
		mList.clear();
		mSelectState.clear();
	}
	
	public ArrayList<ContactFriend> getSelectFriend(){
		ArrayList<ContactFriend> list = new ArrayList<ContactFriend>();
		int size = mList.size();
		// Walks every index and keeps the contact at each index whose flag is true, so the order
		// matches the list.
		for (int i = 0; i < size; i++) {
			boolean b = mSelectState.get(i);
			if(b){
				list.add(mList.get(i));
			}
		}
		return list;
	}
	
	
	private class HolderView{
		TextView mName;
		ImageView mStateView;
	}
	
	
}
