/*
 * Lists expense details as checkable rows that show a consumer name and a formatted amount, and
 * reports taps on a row's left area to an OnMyItemClickListener by position. The adapter never
 * changes an item's activation itself. The check image follows isActivation each time a row is
 * bound, so it changes only after the item changes and the list is redrawn. Data enters only
 * through loadList, which copies entries into the adapter's own list.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.ExpensesDetail;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

public final class BillTeamerAdapter extends VelremexAdapter {

	private final List<ExpensesDetail> mList = new ArrayList<ExpensesDetail>();
	private OnMyItemClickListener onMyClickListener;

	public BillTeamerAdapter(Activity context,
			OnMyItemClickListener onMyClickListener) {
		super(context);
		this.onMyClickListener = onMyClickListener;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public ExpensesDetail getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.commom_listview_item, null);
			holder.leftChick = (LinearLayout) convertView
					.findViewById(R.id.commom_listview_item_left_layout);
			holder.checkImg = (ImageView) convertView
					.findViewById(R.id.commom_listview_item_check);

			holder.gotoImg = (ImageView) convertView
					.findViewById(R.id.commom_listview_item_right_img);

			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.commom_listview_item_name);

			holder.moneyTxt = (TextView) convertView
					.findViewById(R.id.commom_listview_item_number);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExpensesDetail temp = mList.get(position);

		// Both branches set the image because a recycled row may still show the previous item's
		// check state.
		if (temp.isActivation()) {
			holder.checkImg.setImageResource(R.drawable.check_select);

		} else {
			holder.checkImg.setImageResource(R.drawable.check_normal);
		}

		// Falls back to the consumer field when the display name is empty; for example, a name of
		// "" with consumer "u12" shows "u12".
		String cname = StringUtils.isEmpty(temp.getConsumerName()) ? temp
				.getConsumer() : temp.getConsumerName();

		holder.nameTxt.setText(cname);
		holder.moneyTxt.setText(NumberUtils.moneyFormater(temp.getMoney(),
				"###,##0.00"));

		// A fresh listener is attached on every bind and replaces the one from the view's earlier
		// row, so a recycled view reports its current position.
		holder.leftChick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMyClickListener != null) {
					onMyClickListener.onMyItemClick(position);
				}
			}
		});
		return convertView;
	}

	@Override
	public void clear() {

	}

	public void loadList(List<ExpensesDetail> list) {
		// Null or empty input returns early and keeps the previous rows.
		if (list == null || list.isEmpty()) {
			return;
		}

		mList.clear();

		for (ExpensesDetail cost : list) {
			mList.add(cost);
		}

		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		LinearLayout leftChick;
		ImageView checkImg;
		ImageView gotoImg;
		TextView nameTxt;
		TextView moneyTxt;
	}

}
