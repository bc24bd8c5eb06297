/*
 * Lists per-person totals: name, proceeds, consumption and balance, with each amount formatted
 * using the pattern ###,##0.00. The list is kept by reference, and a null list shows zero rows.
 * getView reads the item before deciding whether to inflate, then sets all four texts on every
 * call, so recycled rows never keep old values.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.api.PersonalMoney;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.List;

public final class BillAdapter extends VelremexAdapter {

	private List<PersonalMoney> personalMoneys;

	public BillAdapter(Activity context, List<PersonalMoney> personalMoneys) {
		super(context);
		this.personalMoneys = personalMoneys;
	}

	@Override
	public int getCount() {
		return personalMoneys != null ? personalMoneys.size() : 0;
	}

	@Override
	public PersonalMoney getItem(int position) {
		return personalMoneys != null ? personalMoneys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PersonalMoney personalMoney = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(
					R.layout.activity_journey_cost_total_item, null);
			holder.bill_txt01 = (TextView) convertView
					.findViewById(R.id.activity_journey_cost_total_item_personal);
			holder.bill_txt02 = (TextView) convertView
					.findViewById(R.id.activity_journey_cost_total_item_income);
			holder.bill_txt03 = (TextView) convertView
					.findViewById(R.id.activity_journey_cost_total_item_cost);

			holder.bill_txt04 = (TextView) convertView
					.findViewById(R.id.activity_journey_cost_total_item_balance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bill_txt01.setText(personalMoney.getPersonName());
		// In DecimalFormat terms the pattern groups thousands and always shows two decimals; for
		// example, 1234.5 gives 1,234.50 and 0 gives 0.00.
		holder.bill_txt02.setText(NumberUtils.moneyFormater(
				personalMoney.getProceeds(), "###,##0.00"));
		holder.bill_txt03.setText(NumberUtils.moneyFormater(
				personalMoney.getConsume(), "###,##0.00"));
		holder.bill_txt04.setText(NumberUtils.moneyFormater(
				personalMoney.getBalance(), "###,##0.00"));
		return convertView;
	}

	static class ViewHolder {
		// 姓名
		TextView bill_txt01;
		// 收款
		TextView bill_txt02;
		// 付款
		TextView bill_txt03;
		// 应付
		TextView bill_txt04;
	}

}
