/*
 * Shows the members of a journey group. Each row has the display name, the car, party and
 * equipment counts, and a role icon with a matching name colour. Members are copied in by
 * loadJourneyMember. Both text colours are read once from resources in the constructor, so getView
 * only has to pick one.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TeamerAdapter extends VelremexAdapter {

	/**
	 * Owned by the adapter and filled only by loadJourneyMember.
	 */
	private final List<VelremexGroupMember> memberList = new ArrayList<VelremexGroupMember>();
	private int textColor;
	private int textColorHint;

	public TeamerAdapter(Activity activity) {
		super(activity);
		this.textColor = mContext.getResources().getColor(R.color.text_title);
		this.textColorHint = mContext.getResources()
				.getColor(R.color.text_hint);
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public VelremexGroupMember getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelremexGroupMember info = getItem(position);
		TeamHolder holder = null;
		if (convertView == null) {
			holder = new TeamHolder();
			convertView = mInflater.inflate(R.layout.activity_journey_teamer_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.activity_journey_teamer_item_role);
			holder.name = (TextView) convertView.findViewById(R.id.activity_journey_teamer_item_name);
			holder.car = (TextView) convertView.findViewById(R.id.activity_journey_teamer_item_car);
			holder.acolyte = (TextView) convertView.findViewById(R.id.activity_journey_teamer_item_acolyte);
			holder.equipment = (TextView) convertView.findViewById(R.id.activity_journey_teamer_item_equipment);
			convertView.setTag(holder);
		} else {
			holder = (TeamHolder) convertView.getTag();
		}
		// An empty nickname falls back to the username.
		holder.name.setText(StringUtils.isEmpty(info.getNickname()) ? info.getUsername() : info.getNickname());
		// A null count shows as an empty string. For example, a carcount of 2 shows "2" and null
		// shows nothing.
		final String car = String.valueOf(info.getCarcount() == null ? "" : info.getCarcount());
		final String acol = String.valueOf(info.getPrtcount() == null ? "" : info.getPrtcount());
		final String equp = String.valueOf(info.getEqucount() == null ? "" : info.getEqucount());
		holder.car.setText(car);
		holder.acolyte.setText(acol);
		holder.equipment.setText(equp);
		// A missing role is treated as MEMBER_ROLE_MEMBER.
		final int role = info.getRole() == null ? GlobalConstants.MEMBER_ROLE_MEMBER : info.getRole().intValue();
		// Role -1 uses the hint colour with no icon. Role 0 is a plain member. Role 1 shows the
		// finance icon and role 15 the captain icon. Any other value is shown as a plain member.
		switch (role) {
		case GlobalConstants.MEMBER_ROLE_PASSBY:
			// Every case sets both the icon visibility and the name colour, because a recycled row
			// may carry another member's settings.
			holder.img.setVisibility(View.INVISIBLE);
			holder.name.setTextColor(textColorHint);
			break;
		case GlobalConstants.MEMBER_ROLE_MEMBER:
		default:
			holder.img.setVisibility(View.INVISIBLE);
			holder.name.setTextColor(textColor);
			break;
		case GlobalConstants.MEMBER_ROLE_FINANCE:
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageResource(R.drawable.finance);
			holder.name.setTextColor(textColor);
			break;
		case GlobalConstants.MEMBER_ROLE_CAPTAIN:
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageResource(R.drawable.captain);
			holder.name.setTextColor(textColor);
			break;
		}
		return convertView;
	}

	static class TeamHolder {

		ImageView img;

		TextView name;

		TextView car;

		TextView age;

		TextView acolyte;

		TextView equipment;
	}

	public void loadJourneyMember(List<VelremexGroupMember> list) {
		// A null or empty list is ignored and the current members stay.
		if (list == null || list.isEmpty())
			return;
		// Copies the members instead of keeping the caller's list.
		memberList.clear();
		for (VelremexGroupMember m : list) {
			memberList.add(m);
		}
		notifyDataSetChanged();
	}
}
