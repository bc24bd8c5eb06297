/*
 * List view that owns a ContactAdapter and passes loading, selection toggling, selected-contact
 * queries and clearing through to it.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velremex.bean.ContactFriend;

import java.util.ArrayList;
import java.util.List;

public class ContactListView extends VelremexListView {
	private ContactAdapter mAdapter;
	
	public ContactListView(Context context) {
		this(context, null);
	}
	
	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ContactAdapter(context);
		setAdapter(mAdapter);
		uniteListView(this);
	}
	
	@Override
	public void onResume() {}

	@Override
	public void onReload() {}

	@Override
	public void onDestory() {}

	/**
	 * No paging: the whole contact list arrives in one loadContactList call, so the next-page hook
	 * does nothing.
	 */
	@Override
	protected void onLoadNextPage() {}
	
	public void loadContactList(List<ContactFriend> list) {
		mAdapter.loadData(list);
	}
	
	/**
	 * Toggles the row's selected flag and redraws.
	 */
	public void notifyStateChange(int position) {
		mAdapter.setSelectState(position);
	}
	
	public ArrayList<ContactFriend> getSelectFriends() {
		return mAdapter.getSelectFriend();
	}
	
	public void clear() {
		mAdapter.clear();
	}
}
