/*
 * Feeds a list of saved ProAccount entries to an Android list, with one row per account showing
 * its username in the account popup layout. The list is kept by reference, so the count and items
 * reflect the caller's list at the moment the view asks.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.v2.db.ProAccount;
import com.velremex.android.ui.R;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<ProAccount> proAccountList;
	
	public AccountAdapter (Activity context, List<ProAccount> proAccountList){
		this.mInflater  = LayoutInflater.from(context);
		this.proAccountList = proAccountList;
	}
	
	@Override
	public int getCount() {
		return proAccountList.size();
	}

	@Override
	public Object getItem(int position) {
		return proAccountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Only new rows inflate and look up child views. Recycled rows reuse the Holder stored in
		// the tag, so only the username text is set on each bind.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.account_popup, null);
			holder = new Holder();
			holder.accountTxt = (TextView) convertView.findViewById(R.id.account_popup_account);
			holder.button = (ImageView) convertView.findViewById(R.id.account_popup_delete);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.accountTxt.setText(proAccountList.get(position).getUsername());
		return convertView;
	}
	
	
	class Holder{
		TextView accountTxt;
		ImageView button;
		ImageView img;
	}

}
