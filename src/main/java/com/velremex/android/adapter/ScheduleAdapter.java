/*
 * Shows a caller-supplied list of schedule entries. Each row gets its contents, a "begin-end" time
 * range in HH:mm form, and an icon chosen by activity type. The constructor stores the caller's
 * list reference itself, so changes the caller makes to it appear after a data-set refresh. clear
 * does nothing here.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.Date;
import java.util.List;

public final class ScheduleAdapter extends VelremexAdapter {

	public ScheduleAdapter(Activity activity, List<ActivityItem> mList) {
		super(activity);
		this.scheduleMsgArray = mList;
	}

	/**
	 * May be null, in which case getCount returns 0 and getView is not asked for rows.
	 */
	private List<ActivityItem> scheduleMsgArray;

	@Override
	public int getCount() {
		return scheduleMsgArray != null ? scheduleMsgArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return scheduleMsgArray != null ? scheduleMsgArray.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ScheduleHolder {
		TextView content;
		TextView time;
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleHolder views;
		if (convertView == null) {
			views = new ScheduleHolder();
			convertView = mInflater.inflate(R.layout.journey_schedule_children, null);
			views.content = (TextView) convertView.findViewById(R.id.journey_schedule_children_event);
			views.time = (TextView) convertView.findViewById(R.id.journey_schedule_children_time);
			views.img = (ImageView) convertView.findViewById(R.id.journey_schedule_children_item);

			convertView.setTag(views);
		} else {
			views = (ScheduleHolder) convertView.getTag();
		}

		// Reads the entry by position three more times below; each read returns the same entry.
		Date beginTime = scheduleMsgArray.get(position).getBegintime();
		Date endTime = scheduleMsgArray.get(position).getEndtime();

		StringBuilder time = new StringBuilder();
		String stime = DateUtils.toDateString(beginTime, "HH:mm");
		String etime = DateUtils.toDateString(endTime, "HH:mm");

		// An empty formatted time is replaced by "00:00". For example, a begin of 09:30 with an
		// empty end gives "09:30-00:00".
		if (!StringUtils.isEmpty(stime)) {
			time.append(stime);
			time.append("-");
		} else {
			time.append("00:00-");
		}

		if (!StringUtils.isEmpty(etime)) {
			time.append(etime);
		} else {
			time.append("00:00");
		}

		views.content.setText(scheduleMsgArray.get(position).getContents());
		views.time.setText(time.toString());

		// a recycled row may have had its icon hidden
		views.img.setVisibility(View.VISIBLE);
		// getActivitytype must not be null here, since intValue is called on it. Types 0 to 7 each
		// map to one icon, and any other value hides the icon.
		switch (scheduleMsgArray.get(position).getActivitytype().intValue()) {
		case 0:
			views.img.setImageResource(R.drawable.eat_icon);
			break;
		case 1:
			views.img.setImageResource(R.drawable.sleep_icon);
			break;
		case 2:
			views.img.setImageResource(R.drawable.tra_icon);
			break;
		case 3:
			views.img.setImageResource(R.drawable.shopping_icon);
			break;
		case 4:
			views.img.setImageResource(R.drawable.fun_icon);
			break;
		case 5:
			views.img.setImageResource(R.drawable.scan_icon);
			break;
		case 6:
			views.img.setImageResource(R.drawable.gather_icon);
			break;
		case 7:
			views.img.setImageResource(R.drawable.other_icon);
			break;

		default:
			views.img.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	/**
	 * Leaves the caller's list untouched.
	 */
	@Override
	public void clear() {
	}
}
