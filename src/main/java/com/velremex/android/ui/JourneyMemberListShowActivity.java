/*
 * Shows a journey's group members in two sections: an administrator section for members whose
 * limits equal 11111111, and a member section that lists everyone. onCreate injects the views,
 * sets the header and calls setView. setView reads the journey from the object store, takes its
 * role and asks GroupComponent to query the group's members with mHandler. The success message
 * reaches refreshView, which inflates one row per member in each section and tags each row with
 * its member. Tapping a row builds a role-filtered menu from the system menu array and shows it,
 * and its first entry opens that member's detail screen.
 */
package com.velremex.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.view.WindowMemberItemOperateMenu;
import com.velremex.bean.Journey;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_journey_member_list)
public class JourneyMemberListShowActivity extends AppFlowActivity {
	@InjectView(id = R.id.access_control)
	private LinearLayout accessLayout;
	@InjectView(id = R.id.administrator_count)
	private TextView administratorCountTextView;
	@InjectView(id = R.id.administrator_detail)
	private LinearLayout administratorDetailLayout;
	@InjectView(id = R.id.member_count)
	private TextView memberCountTextView;
	@InjectView(id = R.id.member_detail)
	private LinearLayout memberDetailLayout;
	/**
	 * These are scratch references, reassigned for every inflated row. After refreshView they
	 * point at the last row built, so they cannot be used to reach a particular member's row.
	 */
	private RecyclingImageView userArator;
	private TextView userNickName;
	private TextView memberProptey;
	private LinearLayout memberItem;
	private ImageView userSex;
	private TextView userAge;
	private Journey journeyData;
	private WindowMemberItemOperateMenu memberItemOperateMenu;
	private boolean isopen = true;
	/**
	 * Stays at 15 when no journey is found. 15 gives the full row menu and hides the access
	 * section in setRoleView.
	 */
	private int role = 15;
	/**
	 * setView replaces this with Arrays.asList, which is a fixed-size list, so menus are built in
	 * tempList instead of removing entries here.
	 */
	private List<String> list = new ArrayList<String>();

	/**
	 * Reused by every row tap and cleared at the start of each one.
	 */
	private List<String> tempList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		setHeadTopBar();
		setView();
	}

	@SuppressLint("NewApi")
	private void setView() {
		// Returns null when nothing is stored under the key. Then role stays 15, no query runs and
		// both sections stay empty.
		journeyData = (Journey) findObject("_key_journey_obj");
		if (journeyData != null) {
			role = journeyData.getRoleValue();
		}
		list = Arrays.asList(getResources()
				.getStringArray(R.array.systemMenuArray));
		if (journeyData != null) {
			GroupComponent.defaultComponent().queryGroupMembers(
					journeyData.getGroupId(), mHandler);
		}
	}

	private void setRoleView() {
		// Role 15 hides the access-control section entirely.
		if (role == 15) {
			accessLayout.setVisibility(View.GONE);
		} else if (role == 0) {
			memberItem = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.item_member_list_layout, null);
			userArator = (RecyclingImageView) memberItem
					.findViewById(R.id.user_avatar);
			userNickName = (TextView) memberItem.findViewById(R.id.user_nickname);
			userSex = (ImageView) memberItem.findViewById(R.id.user_sex);
			userAge = (TextView) memberItem.findViewById(R.id.user_age);
			memberProptey = (TextView) memberItem
					.findViewById(R.id.member_property);
			setUserIcon(userArator, 0, "asdasdf");
			setUserOtherProperty(userNickName, userSex, userAge, memberProptey,
					null);
			accessLayout.addView(memberItem);
			ImageView fengexian2 = new ImageView(this);
			fengexian2.setImageResource(R.drawable.line_g2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getResources()
							.getDimensionPixelOffset(
									R.dimen.journey_member_item_fengexian));
			fengexian2.setScaleType(ScaleType.FIT_XY);
			accessLayout.addView(fengexian2, lp);
		}
	}

	// Builds the operation menu entries according to the current user's role
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// refreshView set this tag to the row's member.
			VelremexGroupMember member = (VelremexGroupMember) v.getTag();
			tempList.clear();
			// With array entries A, B, C, D, E: role 15 shows all five, 1 shows A C D E, 0 shows A
			// D E, 2 shows C, and any other role gives an empty menu.
			if (role == 15) {
				for (String string : list) {
					tempList.add(string);
				}
			} else if (role == 1) {
				for (String string : list) {
					tempList.add(string);
				}
				// remove(int) drops by position, so the second entry goes whatever its text.
				tempList.remove(1);
			} else if (role == 0) {
				// Needs at least five entries in the array, otherwise get throws
				// IndexOutOfBoundsException.
				tempList.add(list.get(0));
				tempList.add(list.get(3));
				tempList.add(list.get(4));
			} else if (role == 2) {
				tempList.add(list.get(2));
			}
			showSystemMenu(tempList, member);
		}
	};

	private void showSystemMenu(final List<String> sysTemMenu,
			final VelremexGroupMember member) {
		// The menu is built once, from the first list passed in. Later calls only replace its
		// click listener and toggle it.
		if (memberItemOperateMenu == null) {
			memberItemOperateMenu = new WindowMemberItemOperateMenu(this,
					sysTemMenu);
		}
		// Set again on each call so the handler captures this tap's member and list.
		memberItemOperateMenu.setOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				memberItemOperateMenu.dismiss();
				// The tag must be an Integer position into sysTemMenu, the role-filtered list,
				// which is why the check compares text rather than index. For role 2 the only
				// entry sits at position 0 but is entry 2 of the full array.
				int position = (Integer) v.getTag();
				// Only the first system menu entry acts, opening the tapped member's details. Other
				// entries just close the menu.
				if (list.get(0).equals(sysTemMenu.get(position))) {
					Intent intent = new Intent();
					intent.putExtra("member", member);
					intent.setClass(JourneyMemberListShowActivity.this,
							JourneyLookUserInfo.class);
					AppActivityManager.startActivityWithAnim(
							JourneyMemberListShowActivity.this, intent);
				}
			}
		});
		// Acts as a toggle: a call made while the menu is showing closes it.
		if (!memberItemOperateMenu.isShowing()) {
			memberItemOperateMenu.show();
		} else {
			memberItemOperateMenu.dismiss();
		}
	}

	private void setUserOtherProperty(TextView nick, ImageView userSex, TextView age, TextView property,VelremexGroupMember member) {
		// member must be non-null. A null nickname falls back to the user id. Sex "M" picks the
		// boy icon and any other non-null value the girl icon, while a null sex throws.
		nick.setText(member.getNickname() == null ? String.valueOf(member
				.getUserid()) : member.getNickname());
		age.setText(String.valueOf(member.getAge()));
		userSex.setImageResource(member.getSex().equals("M") ? R.drawable.boy_group
				: R.drawable.girl_group);
		// Only limits 15 sets the owner label; other rows keep the layout's text.
		if (member.getLimits() == 15) {
			property.setText("群主");
		}
	}

	private void setUserIcon(RecyclingImageView image, int position, String key) {

		// ImageUtils turns the key into a URL, and the downloader loads it into the view with
		// ic_friend_2 as the default image.
		String url = ImageUtils.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, image, R.drawable.ic_friend_2,
				ImageOption.defOption);
	}

	private void setHeadTopBar() {
		enableLeftButton();
		setTitleText("成员列表");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the header's left button is handled here; it closes the screen with the exit
		// animation.
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			this.finishWithAnim();
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_GROUP_MEMBERS_SUCCEED: {
					// This is an unchecked cast, so the success message must carry a list of
					// VelremexGroupMember.
					List<VelremexGroupMember> memberList = (List<VelremexGroupMember>) msg.obj;
					refreshView(memberList);
					break;
				}
				case IMessageDefine.MSG_QUERY_GROUP_MEMBERS_FAILED:
					showShortToast("群成员查询失败");
					break;
				default:
					break;
				}
			}
		};
	}

	private void refreshView(List<VelremexGroupMember> memberList) {
		// Shows "(N人)"; for example, 4 members give "(4人)". Administrators are counted separately
		// in the loop below.
		memberCountTextView.setText("(" + memberList.size() + "人" + ")");
		int adminCount = 0;
		for (int i = 0; i < memberList.size(); i++) {
			VelremexGroupMember member = memberList.get(i);
			memberItem = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.item_member_list_layout, null);
			userArator = (RecyclingImageView) memberItem
					.findViewById(R.id.user_avatar);
			userNickName = (TextView) memberItem.findViewById(R.id.user_nickname);
			userSex = (ImageView) memberItem.findViewById(R.id.user_sex);
			userAge = (TextView) memberItem.findViewById(R.id.user_age);
			memberProptey = (TextView) memberItem
					.findViewById(R.id.member_property);
			setUserIcon(userArator, i, member.getIcon());
			setUserOtherProperty(userNickName, userSex, userAge, memberProptey,
					member);
			memberItem.setTag(member);
			memberItem.setOnClickListener(onClickListener);
			// The first pass keeps only members whose limits equal 11111111.
			if (member.getLimits() == 11111111) {
				administratorDetailLayout.addView(memberItem);
				// Compared against the whole list's last index, not the last administrator's. With
				// administrators at indexes 0 and 1 of three members, both get a divider.
				if (i != memberList.size() - 1) {
					ImageView fengexian = new ImageView(this);
					fengexian.setImageResource(R.drawable.line_g2);
					fengexian.setScaleType(ScaleType.FIT_XY);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, getResources()
									.getDimensionPixelOffset(
											R.dimen.journey_member_item_fengexian));
					// An inset divider: the same height as the member-section dividers, but
					// indented by fen_ge_xian.
					lp.leftMargin = getResources().getDimensionPixelOffset(
							R.dimen.fen_ge_xian);
					fengexian.setLayoutParams(lp);
					administratorDetailLayout.addView(fengexian);
				}
				adminCount++;
			}
		}
		administratorCountTextView.setText("(" + adminCount + "人" + ")");
		// The second pass adds every member, administrators included, with the role label hidden.
		// INVISIBLE keeps the label's space, so the rows stay aligned.
		for (int i = 0; i < memberList.size(); i++) {
			VelremexGroupMember member = memberList.get(i);
			memberItem = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.item_member_list_layout, null);
			userArator = (RecyclingImageView) memberItem
					.findViewById(R.id.user_avatar);
			userNickName = (TextView) memberItem.findViewById(R.id.user_nickname);
			userSex = (ImageView) memberItem.findViewById(R.id.user_sex);
			userAge = (TextView) memberItem.findViewById(R.id.user_age);
			memberProptey = (TextView) memberItem
					.findViewById(R.id.member_property);
			setUserIcon(userArator, i, member.getIcon());
			setUserOtherProperty(userNickName, userSex, userAge, memberProptey,
					member);
			memberItem.setTag(member);
			memberItem.setOnClickListener(onClickListener);
			memberProptey.setVisibility(View.INVISIBLE);
			memberDetailLayout.addView(memberItem);
			ImageView fengexian = new ImageView(this);
			fengexian.setImageResource(R.drawable.line_g2);
			fengexian.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getResources()
							.getDimensionPixelOffset(
									R.dimen.journey_member_item_fengexian));
			// lp is attached before leftMargin changes. Because the view holds this same object,
			// the margin still applies when the view is added.
			fengexian.setLayoutParams(lp);
			// Every row gets a divider. All but the last are indented, and the last spans the full
			// width.
			if (i != memberList.size() - 1) {
				lp.leftMargin = getResources().getDimensionPixelOffset(
						R.dimen.fen_ge_xian);
				memberDetailLayout.addView(fengexian);
			} else {
				memberDetailLayout.addView(fengexian);
			}

		}
	}
}
