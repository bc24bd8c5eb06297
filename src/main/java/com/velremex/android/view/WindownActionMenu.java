/*
 * Shows a list of Order entries as a drop-down menu under a view and reports which one was tapped.
 * The constructor puts an inner adapter over the given list into a ListView without dividers, and
 * each row shows the order's name. Tapping a row first dismisses the menu, then passes that row's
 * Order to the MenuAction from setMenuAction, if one is set.
 */
package com.velremex.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.JourneyParam.Order;

import java.util.List;

public final class WindownActionMenu extends WindowView {
	public interface MenuAction {
		public void onclick(Order info);
	}

	private MenuAction mListener;
	private List<Order> mList;
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A row is inflated only when no recycled view is passed in; a reused row still
				// gets a new click listener bound to this position's order.
				view = mInfalter.inflate(R.layout.item_action_menu_layout, null);
			}
			final Order order = getItem(position);
			view.setTag(getItem(position));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onclick(order);
					}
				}
			});
			TextView content = (TextView) view.findViewById(R.id.menu_content);
			content.setText(getItem(position).getName());
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Order getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}
	};

	public WindownActionMenu(Activity activity, List<Order> list) {
		super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mList = list;
		ListView mListView = new ListView(activity);
		mListView.setDivider(null);
		mListView.setAdapter(mAdapter);
		setContentView(mListView);
	}

	public void setMenuAction(MenuAction action) {
		mListener = action;
	}

	public void show(View view) {
		// A second call while the menu is open closes it instead of reopening it.
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(view, 0, 0);
		}
	}

}
