/*
 * A list view that owns a ContactAdapter and hands loading, row toggling, reading the selection
 * and clearing to it. The paging and lifecycle hooks do nothing.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velremex.android.model.ContactFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */
public final class ContactListView extends VelremexListView{

	private  ContactAdapter mAdapter;
	

	public ContactListView(Context context) {
		this(context,null);
	}

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ContactAdapter(context);
		setAdapter(mAdapter);
		uniteListView(this);
	}

	@Override
	protected void onLoadNextPage() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onReload() {
	}

	@Override
	public void onDestory() {
	}

	
	public void loadContactList(List<ContactFriend> list){
		mAdapter.loadData(list);
	}

	
	/**
	 * Flips the row's checked state rather than setting it, and the adapter redraws.
	 */
	public void notifyStateChange(int position){
		mAdapter.setSelectState(position);
	}
	
	public ArrayList<ContactFriend> getSelectFriends(){
		return mAdapter.getSelectFriend();
	}
	
	/**
	 * Calls notifyDataSetChanged here because the adapter's clear does not redraw on its own.
	 */
	public void clear(){
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	
}
