/*
 * Binds a list of JourneyEquipment to list rows that each show the item's name, its quantity as
 * text and the same gointo drawable. Rows are inflated once and then reused: the three child views
 * are cached in a UserinfoHolder stored as the row's tag, and each bind reads that tag back. The
 * list given to the constructor is kept by reference, not copied.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.ui.R;

import java.util.List;

/**
 * 装备信息显示
 * 
 */
public class TeamerEquipmentListAdapter extends BaseAdapter {

	private List<JourneyEquipment> equipmentMsg;
	private Activity activity;
	/**
	 * Written only when a new row is inflated. Binding reads the holder from the row tag instead,
	 * so this field just points at the most recently created one.
	 */
	private UserinfoHolder holder;
	

	/**
	 * 构造方法
	 * @param activity 上下文引用
	 * @param equipmentsList 装备列表
	 */
	public TeamerEquipmentListAdapter(final Activity activity,
			final List<JourneyEquipment> equipmentsList) {
		this.activity = activity;
		this.equipmentMsg = equipmentsList;
	}

	@Override
	public int getCount() {
		return equipmentMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return equipmentMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are looked up once.
		if (convertView == null) {
			holder = new UserinfoHolder();
			
			// 获得组件，实例化组件
			convertView = inflater.inflate(R.layout.commom_listview_item01,
					null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.commom_listview_item01_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.commom_listview_item01_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.commom_listview_item01_number);
			convertView.setTag(holder);
		}
		JourneyEquipment equipment = equipmentMsg.get(position);
		
		//给组件设置资源
		UserinfoHolder viewHolder = (UserinfoHolder) convertView.getTag();
		viewHolder.name.setText(equipment.getName());
		// When quantity is null the content view is cleared.
		if(equipment.getQuantity()!=null){
			viewHolder.content.setText(equipment.getQuantity().toString());
		} else {
			viewHolder.content.setText("");
		}
		viewHolder.img.setImageResource(R.drawable.gointo);
		return convertView;
	}

	class UserinfoHolder {
		ImageView img;
		TextView name;
		TextView content;
	}
}
