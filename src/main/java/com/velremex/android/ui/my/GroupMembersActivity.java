/*
 * Lists the members of one group in two sections, owner and admins, then members, with the owner's
 * row first, then the current user's own row, then everyone else. onCreate reads the group id,
 * registers a receiver for role, membership and profile-save broadcasts, and asks GroupComponent
 * for the member list with mHandler. The success message stores the list in memberList, and
 * loadMemberView rebuilds every row from it. Tapping another member opens FriendlyInfoActivity,
 * while tapping one's own row opens a two-item menu to view one's profile or edit one's group
 * card. Broadcasts, results from those screens and successful edits lead back to a fresh member
 * query.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.AppInputItemActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.WindowMemberItemOperateMenu;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_group_members_layout)
public class GroupMembersActivity extends AppFlowActivity {

	@InjectView(id = R.id.member_admin_layout)
	private LinearLayout mAdminlayout;

	@InjectView(id = R.id.members_layout)
	private LinearLayout mMemberslayout;

	@InjectView(id = R.id.my_layout)
	private LinearLayout mMylayout;

	@InjectView(id = R.id.member_admin_count)
	private TextView adminCountTxt;

	@InjectView(id = R.id.member_normal_count)
	private TextView memberCountTxt;

	/**
	 * Current login account parsed to an int; compared with each member's userid to find the
	 * user's own row.
	 */
	private int myAccount;

	/**
	 * Group id read from the launching intent's "_key_groupname" extra; also used to filter
	 * membership broadcasts.
	 */
	private int groupid;

	/**
	 * Null until the first successful query; loadMemberView does nothing while it is null.
	 */
	private List<VelremexGroupMember> memberList;

	private WindowMemberItemOperateMenu memberItemOperateMenu;
	/**
	 * Shared label list for the own-row menu, cleared and refilled on each tap.
	 */
	private List<String> list = new ArrayList<String>();

	/**
	 * Request code for FriendlyInfoActivity; a RESULT_OK reply triggers a re-query.
	 */
	static final int LOOK_FRIENDLY_INFO = 103;

	protected static final int LOOK_MYSELF_INFO = 104;

	private BroadcastReceiver receiver;

	/**
	 * Number of other members with role 2, recounted by each loadMemberView and sent to
	 * FriendlyInfoActivity.
	 */
	private int controllerCount = 0;

	/**
	 * memberCount and adminCount feed the two headers and are reset to zero on every rebuild.
	 */
	private int memberCount;

	private int adminCount;

	/**
	 * The user's own role, set by createView for the own row or by the third pass of
	 * loadMemberView when the user is the owner.
	 */
	private int myRole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("成员列表");
		disableRightButton();
		groupid = findInteger("_key_groupname");
		myAccount = NumberUtils.toInt(IMProxyImpl.getLoginAccount());
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("action_member_role_change")) {// 群角色改变
					// A missing role extra defaults to 3, the plain member role.
					int role = intent.getIntExtra("role", 3);
					if (memberList != null)
						for (VelremexGroupMember tgm : memberList) {
							if (tgm.getUserid() == mAccount) {
								tgm.setRole(role);
								break;
							}
						}
					loadMemberView();
				} else if (action.equals("action_member_reject_change")) {// 群成员变化
					int gid = intent.getIntExtra("groupid", -1);
					int op = intent.getIntExtra("operate", -1);
					// Broadcasts for other groups are ignored.
					if (groupid == gid) {
						// Operate 4 re-queries the list; any other value, including a missing one
						// (-1), closes this screen.
						if (op == 4) {
							GroupComponent.defaultComponent().queryGroupMembers(groupid, mHandler);
						} else {
							finishWithAnim();
						}
					}
				} else if (action.equals("actinon_refresh_object_property")) {
					// The extra defaults to false, so only a save reported as successful
					// re-queries.
					boolean action_result = intent.getBooleanExtra("save_success", false);
					if (action_result) {
						GroupComponent.defaultComponent().queryGroupMembers(groupid, mHandler);
					}
				}
			}
		};
		// The action strings must match the senders' strings exactly.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_member_role_change");
		filter.addAction("action_member_reject_change");
		filter.addAction("actinon_refresh_object_property");
		VelremexUtils.registerAppReceiver(this, receiver, filter);
		// Initial load; the result arrives as MSG_QUERY_GROUP_MEMBERS_SUCCEED or
		// MSG_QUERY_GROUP_MEMBERS_FAILED in disposeMessage.
		GroupComponent.defaultComponent().queryGroupMembers(groupid, this.mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left: {
			finishWithAnim();
		}
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_GROUP_MEMBERS_SUCCEED: // 返回给我成员列表
					// The cast assumes msg.obj holds the member list, which replaces memberList
					// wholesale.
					memberList = (ArrayList<VelremexGroupMember>) msg.obj;
					loadMemberView();
					// Hides the dialog that onActivityResult shows before a re-query.
					mHandler.showProgressDialog(false);
					break;
				case IMessageDefine.MSG_QUERY_GROUP_MEMBERS_FAILED: // 查询成员列表失败
					showShortToast("查询失败");
					break;
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_SUCCEED: // 修改群名片成功
					// Re-querying makes the new card appear once the query result rebuilds the
					// view.
					GroupComponent.defaultComponent().queryGroupMembers(groupid, GroupMembersActivity.this.mHandler);
					showToastText("修改成功");
					break;
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_FAILED: // 修改群名片失败
					showToastText("修改失败");
					break;
				}

			}
		};
	}

	/**
	 * Rebuilds all three containers from memberList in three passes: the first owner, then the
	 * user's own row, then every other member. The owner is counted in adminCount by the first
	 * pass only when the owner is the user, and otherwise by the third pass, so it is counted
	 * once. Example: an owner, the user as a member, two admins and three members give an admin
	 * header of 3, a member header of 4 and controllerCount 2.
	 */
	private void loadMemberView() {
		if (memberList == null)
			return;
		// Clearing first keeps repeated rebuilds from stacking duplicate rows.
		mMylayout.removeAllViews();
		mAdminlayout.removeAllViews();
		mMemberslayout.removeAllViews();
		adminCount = 0;
		memberCount = 0;
		controllerCount = 0;
		// 先加载群主
		for (final VelremexGroupMember tgm : memberList) {
			View lay = null;
			if (tgm.getRole() == 1) { // 群主->管理员布局中
				lay = createView(tgm, false, 1);
				mAdminlayout.addView(lay);
				if (tgm.getUserid() == myAccount) {
					adminCount++;
				}
				lay.findViewById(R.id.item_line).setVisibility(View.VISIBLE);
				// Only the first role-1 member is placed.
				break;
			}

		}
		View lay = null;
		for (VelremexGroupMember tgm : memberList) {
			// A user with role 1 adds nothing here; the owner's row comes from the first pass.
			if (tgm.getUserid() == myAccount) {
				if (tgm.getRole() == 2) {// 我是管理员->管理员布局中
					lay = createView(tgm, true, tgm.getRole());
					mAdminlayout.addView(lay);
					lay.findViewById(R.id.item_line).setVisibility(View.VISIBLE);
					adminCount++;
				} else if (tgm.getRole() == 3) {// 我是成员->成员布局中
					lay = createView(tgm, true, tgm.getRole());
					lay.findViewById(R.id.item_line).setVisibility(View.VISIBLE);
					mMemberslayout.addView(lay);
					memberCount++;
				}
			}
		}

		for (VelremexGroupMember bean : memberList) {
			int role = bean.getRole();
			// The user's own row was placed above, so it is skipped; only an owner role is
			// recorded into myRole here.
			if (bean.getUserid() == myAccount) {
				if (role == 1) {// 我是群主
					myRole = bean.getRole();

				}
				continue;
			}
			lay = createView(bean, false, role);
			lay.findViewById(R.id.item_line).setVisibility(View.VISIBLE);
			// A role-1 row is counted but not added, since the first pass already shows the owner;
			// the row built for it goes unused.
			if (role == 2 || role == 1) {// 布置在管理员中
				adminCount++;
				if (role != 1) {
					mAdminlayout.addView(lay);
					controllerCount++;
				}
			} else if (role == 3) {// 布置在成员中
				memberCount++;
				mMemberslayout.addView(lay);
			}
		}
		adminCountTxt.setText("群主,管理员(" + adminCount + "人)");
		memberCountTxt.setText("成员(" + memberCount + "人)");
	}

	@InjectLayout(layout = R.layout.item_group_member)
	private class HolderView {
		@InjectView(id = R.id.item_friends_age)
		TextView age;
		@InjectView(id = R.id.item_friends_photo)
		RecyclingImageView icon;
		@InjectView(id = R.id.item_friends_nickname)
		TextView nickname;
		@InjectView(id = R.id.item_friends_sexicon)
		TextView sex;
		@InjectView(id = R.id.item_friends_remark)
		TextView remark;
		@InjectView(id = R.id.item_line)
		View line;
	}

	/**
	 * Builds one row for a member. isMy marks the user's own row, labelled 我, and records myRole;
	 * otherwise role 1 or 2 gets the owner or admin label and role 3 keeps the layout's remark.
	 * The click action depends only on whether the member is the user, not on isMy.
	 */
	private View createView(final VelremexGroupMember item, boolean isMy, int role) {
		HolderView holder = new HolderView();
		View view = InjectCore.injectOriginalObject(holder);
		holder.nickname.setText(item.getNickname());
		String sex = item.getSex();
		// Only "M" gives the male icon; null or any other value shows the female icon.
		if (sex != null && sex.equals("M"))
			holder.sex.setBackgroundResource(R.drawable.ic_sex_male);
		else {
			holder.sex.setBackgroundResource(R.drawable.ic_sex_female);
		}
		// Negative ages display as 0.
		if (item.getAge() < 0) {
			holder.age.setText("0");
		} else {
			holder.age.setText(item.getAge() + "");
		}
		if (isMy) {
			if (item.getUserid() == myAccount) {
				holder.remark.setText("我");
				myRole = item.getRole();
			}
		} else {
			if (role == 1) {
				holder.remark.setText("群主");
			}
			if (role == 2) {
				holder.remark.setText("管理员");
			}
		}
		mDownloader.downloadBitmap(item.getIcon(), holder.icon, R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
		if (item.getUserid() != myAccount) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// controllerCount and myRole are read at tap time, so they hold the values
					// from the latest rebuild.
					Intent intent = new Intent();
					intent.setClass(GroupMembersActivity.this, FriendlyInfoActivity.class);
					intent.putExtra("_key_friendly_account", item.getUserid());
					intent.putExtra("_key_friendly_from", 2);
					intent.putExtra("_key_controller_count", controllerCount);
					intent.putExtra("_key_groupid", groupid);
					intent.putExtra("_key_my_role", myRole);
					intent.putExtra("_key_ta_role", item.getRole());
					GroupMembersActivity.this.startActivityWithAnim(intent, LOOK_FRIENDLY_INFO);
				}
			});
		} else {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					list.clear();
					list.add("查看资料");
					list.add("修改群名片");
					showSystemMenu(list, item);
				}
			});
		}
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu open, Back only closes it; returning before super keeps the default Back
		// handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键是否关闭menu浮层
			if (memberItemOperateMenu != null && memberItemOperateMenu.isShowing()) {
				memberItemOperateMenu.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The menu is created once with the first list passed in; later calls reuse it and only swap
	 * the click listener so it acts on the current item. A call while it is showing closes it
	 * instead.
	 */
	private void showSystemMenu(List<String> list, final VelremexGroupMember item) {
		if (memberItemOperateMenu == null) {
			memberItemOperateMenu = new WindowMemberItemOperateMenu(this, list);
		}
		memberItemOperateMenu.setOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				memberItemOperateMenu.dismiss();
				// The tapped option's index is carried in the view tag: 0 opens the profile, 1
				// opens the card editor.
				int position = (Integer) v.getTag();
				if (position == 0) {// 查看资料
					Intent intent = new Intent();
					intent.setClass(GroupMembersActivity.this, MyselfInfoActivity.class);
					intent.putExtra("_key_friendly_account", item.getUserid());
					GroupMembersActivity.this.startActivityWithAnim(intent, LOOK_MYSELF_INFO);
				} else if (position == 1) {// 修改群名片
					Intent intent = new Intent();
					intent.putExtra("_key_input_title", "群名片");
					intent.putExtra("_key_input_id", 1001);
					intent.putExtra("_key_input_type", AppInputActivity.INPUT_TYPE_TEXT);
					// The card editor takes one line of length 6, starting empty.
					intent.putExtra("_key_input_length", 6);
					intent.putExtra("_key_input_lines", 1);
					intent.putExtra("_key_input_value", "");
					intent.putExtra("_key_input_hint", "请输入群片名");
					intent.setClass(GroupMembersActivity.this, AppInputItemActivity.class);
					// REQUEST_CODE_INPUT must match the branch in onActivityResult.
					GroupMembersActivity.this.startActivityWithAnim(intent, AppInputActivity.REQUEST_CODE_INPUT);
				}
			}
		});
		if (!memberItemOperateMenu.isShowing()) {
			memberItemOperateMenu.show();
		} else {
			memberItemOperateMenu.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOOK_FRIENDLY_INFO) {
			if (resultCode == RESULT_OK) {
				// The dialog is hidden again when the query succeeds.
				mHandler.showProgressDialog(true);
				GroupComponent.defaultComponent().queryGroupMembers(groupid, this.mHandler);

			}
		} else if (requestCode == AppInputActivity.REQUEST_CODE_INPUT) {
			if (resultCode == RESULT_OK) {
				String inputValue = data.getStringExtra("_key_input_value");
				// Empty input is ignored. On success, message MSG_MODIFY_GROUP_MEMBERS_SUCCEED reloads the list.
				if (!StringUtils.isEmpty(inputValue)) {
					GroupComponent.defaultComponent().modifyNicknameInGroup(groupid, -1, inputValue, mHandler);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the broadcasts once the screen is destroyed.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
