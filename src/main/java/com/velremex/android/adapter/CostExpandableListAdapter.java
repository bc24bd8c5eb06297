/*
 * Binds a list of date groups, each holding money items, to an expandable list. Group rows show
 * the group's date and an up or down icon that follows the expansion state. Child rows show the
 * item's time, its amount and a label taken from the config array by item number.
 * loadGroupMoneyList replaces the stored groups and triggers a redraw, and every other method
 * reads those groups by position. Both kinds of row keep their views in a holder stored as the
 * row's tag, so a recycled row skips the view lookups.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.DateGroupMoneyList;
import com.velremex.android.api.MoneyItem;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 开销统计轻的列表绑定适配器
 * 
 * */

public final class CostExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private final List<DateGroupMoneyList> moneyLists = new ArrayList<DateGroupMoneyList>();
	/**
	 * Label array from config; an item number is used directly as an index into it.
	 */
	private String[] uses = VelremexConfig.EXPENSES_ITEM_TYPE;
	private CostViewHolder costViewHolder;

	public CostExpandableListAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list are
	 * not shown until this is called again.
	 */
	public void loadGroupMoneyList(List<DateGroupMoneyList> list) {
		moneyLists.clear();
		for (DateGroupMoneyList item : list) {
			moneyLists.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return moneyLists.get(groupPosition).getMoneyList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Only a freshly inflated row gets a new holder; a recycled row already carries one in its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cost_childs, null);
			costViewHolder = new CostViewHolder();
			costViewHolder.timeTxt = (TextView) convertView.findViewById(R.id.childs_time);// 时间
			costViewHolder.moneyTxt = (TextView) convertView.findViewById(R.id.childs_money);// 钱
			costViewHolder.itemTxt = (TextView) convertView.findViewById(R.id.childs_item);// 什么
			convertView.setTag(costViewHolder);// 缓存
		}

		CostViewHolder holder = (CostViewHolder) convertView.getTag();
		MoneyItem moneyItem = moneyLists.get(groupPosition).getMoneyList().get(childPosition);
		// HH:mm is the 24-hour hour and minute, so an entry at 9:05 in the evening would show as
		// 21:05.
		String time = DateUtils.toDateString(moneyItem.getOccurtime(), "HH:mm");
		holder.timeTxt.setText(time);
		// The pattern groups thousands and keeps exactly two decimals, so 1234.5 would read
		// 1,234.50.
		holder.moneyTxt.setText(NumberUtils.moneyFormater(moneyItem.getOccurmoney(), "###,##0.00"));
		// The item number indexes VelremexConfig.EXPENSES_ITEM_TYPE, so it must lie within that
		// array.
		holder.itemTxt.setText(uses[moneyItem.getItem().intValue()]);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return moneyLists.get(groupPosition).getMoneyList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return moneyLists.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return moneyLists.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cost_groups, null);

			costViewHolder = new CostViewHolder();
			costViewHolder.dateTxt = (TextView) convertView.findViewById(R.id.textgroup);// 日期
			costViewHolder.groupView = (ImageView) convertView.findViewById(R.id.expanded_group_img);// 上下图标
			convertView.setTag(costViewHolder);// 缓存
		}

		// 每次重新定义，因为传过来的不一定是谁
		CostViewHolder holder = (CostViewHolder) convertView.getTag();

		// Both branches set an icon because a recycled row may still show the icon of whichever
		// group used it last.
		if (isExpanded) {
			holder.groupView.setBackgroundResource(R.drawable.up_icon);
		} else {
			holder.groupView.setBackgroundResource(R.drawable.down_icon);
		}
		DateGroupMoneyList date = moneyLists.get(groupPosition);
		holder.dateTxt.setText(date.getDate());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Group rows fill only dateTxt and groupView, and child rows fill only the other three fields.
	 */
	static final class CostViewHolder {
		TextView dateTxt;
		ImageView groupView;
		TextView timeTxt;// 时间
		TextView moneyTxt;// 钱
		TextView itemTxt;// 什么
	}
}
