/*
 * Team management for one journey. It shows team counts and members and offers each member a menu
 * that depends on both the viewer's role and the tapped member's role. onCreate reads the login
 * account and journey id, then setView wires the views and requests team info. Replies reach the
 * handler from getHandler, which stores teamTotal and calls display. Tapping a row sets member and
 * opens setDialog. Before a role or delete request is sent, replyMember (and for role changes
 * newRole and mTransfer) is recorded; the success reply applies the change locally, redisplays,
 * and a deletion also broadcasts the removed member's account and group.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.TeamerAdapter;
import com.velremex.android.api.JourneyTeamTotal;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyTeamComponent;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.message.Message_Chat_Person;
import com.velremex.android.ui.userinfo.UserInfoActivity;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.MyListView;
import com.velremex.android.widget.OnMyClickListener;
import com.velremex.android.widget.OnMyItemClickListener;

import java.util.List;

public final class JourneyActivity_Team extends FlowActivity {

	/**
	 * Menu labels are matched with equals in the item callback, so each label must be unique
	 * within a menu.
	 */
	private static final String MENU_CHAT = "与TA聊天";

	private static final String MENU_INFO = "TA的行程信息";

	private static final String MENU_TRANSFER_RIGHT = "转移队长",
			MENU_DELETE_TEAMER = "删除TA";

	private static final String MENU_CANCEL_RIGHT = "取消TA财务权限",
			MENU_GIVE_RIGHT = "赋予TA财务权限";

	public static final String KEY_JOURNEYID = "_journey_id";

	private static final String MENU_PERSONER = "查看TA的资料";

	private TextView teamersTxt, personsTxt,carCountTxt, seatCountTxt,
			manCountTxt, womanCountTxt;

	private MyListView listview;

	private LinearLayout layoutMid, upImg, downImg;

	private JourneyTeamTotal teamTotal;

	/**
	 * Read from KEY_JOURNEYID in onCreate. Used by every team request and passed on to the invite
	 * screen.
	 */
	private long journeyId;

	private ItemClick itemClick;

	private TeamerAdapter adapter;

	private String loginAccount;

	/**
	 * Member list from the latest teamTotal. ItemClick indexes it by row position, which assumes
	 * the adapter shows this list in the same order.
	 */
	private List<VelremexGroupMember> members;

	/**
	 * Menus setDialog picks from: MENU_MEMBER and MENU_FINANCE for a captain viewing a member or
	 * finance member, the shorter ones for other cases.
	 */
	private static final String[] MENU_MEMBER = new String[] { MENU_PERSONER,
			MENU_INFO, MENU_CHAT, MENU_GIVE_RIGHT, MENU_TRANSFER_RIGHT,
			MENU_DELETE_TEAMER, };

	private static final String[] MENU_FINANCE = new String[] { MENU_PERSONER,
			MENU_INFO, MENU_CHAT, MENU_CANCEL_RIGHT, MENU_TRANSFER_RIGHT,
			MENU_DELETE_TEAMER, };

	private static final String[] MENU_PASSBY = new String[] { MENU_PERSONER,
			MENU_CHAT, };

	private static final String[] MENU_MY_ROLE_MEMBER = new String[] {
			MENU_PERSONER, MENU_INFO, MENU_CHAT, };

	private static final String[] MENU_OTHER = new String[] { MENU_PERSONER,
			MENU_CHAT, };

	/**
	 * Kept as a field because the item callback reads memu_array[id] after setDialog returns. A
	 * later setDialog call replaces it.
	 */
	private String[] memu_array;

	/**
	 * myRole stays 0 until display finds the login user in the list. newRole keeps the requested
	 * role so the reply with code MSG_TEAM_MEMBER_UPDATE_ROLE_SUCCEED can apply it locally.
	 */
	private int myRole, newRole;

	/**
	 * The member tapped last.
	 */
	private VelremexGroupMember member;

	/**
	 * The member the last role or delete request was sent for. Its replies act on this member.
	 */
	private VelremexGroupMember replyMember;

	/**
	 * Set only after a confirmed leader transfer and cleared by the success reply.
	 */
	private boolean mTransfer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_team);
		// Cached for the own-row check in ItemClick. display re-reads the login name on each call.
		loginAccount = IMAuthorizationData.getLoginInfo().getUsername();
		journeyId=findLong(KEY_JOURNEYID);
		setView();
	}

	public void setView() {
		enableLeftButtonText();
		enableRightButtonText(getString(R.string.invite_teamer), false);
		setTitleText(R.string.teamer_mananger);
		teamersTxt = (TextView) findViewById(R.id.activity_journey_team_teamers);
		personsTxt = (TextView) findViewById(R.id.activity_journey_team_persons);
		carCountTxt = (TextView) findViewById(R.id.activity_journey_team_cars);
		seatCountTxt = (TextView) findViewById(R.id.activity_journey_team_seats);
		manCountTxt = (TextView) findViewById(R.id.activity_journey_team_mans);
		womanCountTxt = (TextView) findViewById(R.id.activity_journey_team_womans);
		layoutMid = (LinearLayout) findViewById(R.id.activity_journey_team_mid);
		upImg = (LinearLayout) findViewById(R.id.activity_journey_team_up);
		downImg = (LinearLayout) findViewById(R.id.activity_journey_team_down);
		// The invite button stays disabled until display finds the viewer is MEMBER_ROLE_CAPTAIN.
		disableRightButton();
		listview = (MyListView) findViewById(R.id.activity_journey_team_listview);
		adapter = new TeamerAdapter(this);
		listview.setAdapter( adapter);
		itemClick = new ItemClick();
		listview.setOnItemClickListener(itemClick);
		// The result comes back through mHandler as message MSG_TEAM_TOTAL_QUERY_SUCCEED, which fills teamTotal and calls
		// display.
		JourneyTeamComponent.defaultComponent().syncTeamMemberInfo(journeyId,
				mHandler);
	}

	/**
	 * If the login user is not in the list, myRole keeps its previous value. Only MEMBER_ROLE_CAPTAIN
	 * enables the invite button.
	 */
	private void display() {
		if (teamTotal != null) {
			String uname = IMAuthorizationData.getLoginInfo().getUsername();
			members = teamTotal.getMembers();
			if (members != null) {
				for (VelremexGroupMember member : members) {
					// The first member whose username equals the login name sets myRole.
					if (member.getUsername().equals(uname)) {
						myRole = member.getRole().intValue();
						break;
					}
				}
			}
			// only the team leader (MEMBER_ROLE_CAPTAIN) may invite
			if (myRole == GlobalConstants.MEMBER_ROLE_CAPTAIN) {
				enableRightButton();
			} else {
				disableRightButton();
			}
			// A null count shows as empty text instead of "null". A non-null Long shows as its
			// decimal digits.
			String teamer = String.valueOf(teamTotal.getMemberCount() == null ? ""
					: teamTotal.getMemberCount());
			String person = String.valueOf(teamTotal.getPassbyCount() == null?"":teamTotal.getPassbyCount());
			String car = String.valueOf(teamTotal.getCarCount()==null? "":teamTotal.getCarCount());
			String seat = String.valueOf(teamTotal.getEmptyseatCount()==null?"":teamTotal .getEmptyseatCount());
			String man = String.valueOf(teamTotal.getManCount()==null?"":teamTotal.getManCount());
			String woman =String.valueOf(teamTotal.getWomanCount()==null? "": teamTotal.getWomanCount());
			teamersTxt.setText(teamer);
			personsTxt.setText(person);
			carCountTxt.setText(car);
			seatCountTxt.setText(seat);
			manCountTxt.setText(man);
			womanCountTxt.setText(woman);
			// With a null list the adapter is not reloaded, so earlier rows stay visible.
			if (members != null) {
				adapter.loadJourneyMember(members);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Tapping the title toggles the stats panel: when expanded downImg shows, when collapsed
		// upImg shows.
		case R.id.activity_journey_team_title:
			if (layoutMid.getVisibility() == View.GONE) {
				layoutMid.setVisibility(View.VISIBLE);
				downImg.setVisibility(View.VISIBLE);
				upImg.setVisibility(View.GONE);
			} else {
				layoutMid.setVisibility(View.GONE);
				upImg.setVisibility(View.VISIBLE);
				downImg.setVisibility(View.GONE);
			}
			break;
		case R.id.head_top_bar_left:
			this.finish();
			break;
		case R.id.head_top_bar_right:
			// The invite screen receives the journey id under this key.
			intent.putExtra("_id_for_Journey", journeyId);
			intent.setClass(JourneyActivity_Team.this,
					JourneyActivity_Invite.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_TEAM_TOTAL_QUERY_SUCCEED:// 查询队伍成员信息
					// Replaces teamTotal wholesale. display then re-reads members and counts from
					// it.
					teamTotal = (JourneyTeamTotal) msg.obj;
					display();
					break;
				case IMessageDefine.MSG_TEAM_MEMBER_UPDATE_ROLE_SUCCEED:
					showText(R.string.update_role_success);
					// After a transfer the tapped member becomes MEMBER_ROLE_CAPTAIN and the viewer
					// drops to MEMBER_ROLE_MEMBER, both in myRole and in the viewer's own list
					// entry. The following display then disables inviting.
					if (mTransfer) {
						myRole = GlobalConstants.MEMBER_ROLE_MEMBER;
						mTransfer = false;
						replyMember.setRole((long) newRole);
						String uname = IMAuthorizationData.getLoginInfo()
								.getUsername();
						List<VelremexGroupMember> mlist = teamTotal.getMembers();
						if (mlist != null) {
							for (VelremexGroupMember member : mlist) {
								if (member.getUsername().equals(uname)) {
									member.setRole((long) myRole);
									break;
								}
							}
						}
					} else {
						// For give or cancel finance, only replyMember's role changes and myRole
						// stays as it was.
						replyMember.setRole((long) newRole);
					}
					display();
					break;
				case IMessageDefine.MSG_TEAM_MEMBER_DELETE_SUCCEED://删除队员
					showText(R.string.detele_teamer_success);
					// Removal uses List.remove(Object), which matches by equals.
					List<VelremexGroupMember> list = teamTotal.getMembers();
					if (list != null) {
						list.remove(replyMember);
					}
					display();
					// Tells other receivers which account and group were removed from the journey.
					Intent cast = new Intent();
					cast.setAction("action_kick_out_member_from_journey");
					cast.putExtra("key_member_account_id", replyMember.getUsername());
					cast.putExtra("key_member_group_id", replyMember.getGroupname());
					sendBroadcast(cast);
					break;
				// Query and delete failures only show the error and leave local state as it was.
				case IMessageDefine.MSG_TEAM_TOTAL_QUERY_FAILED:
					showErrorMessage(msg);
					break;
				case IMessageDefine.MSG_TEAM_MEMBER_DELETE_FAILED:
					showErrorMessage(msg);
					break;
				}
			}
		};
	}

	private void setDialog(final String member, int role, final String name) {
		// Captures the tapped member now, so the later callbacks act on this member even if
		// another row is tapped first. The parameter member is the tapped username and hides the
		// field of the same name.
		final VelremexGroupMember tapped = JourneyActivity_Team.this.member;
		// roles: 15 leader, 1 finance, 0 member, -1 passer-by
		switch (myRole) {
		case GlobalConstants.MEMBER_ROLE_CAPTAIN:
			// For a captain viewer, the tapped role picks the menu: member gets give-finance,
			// finance gets cancel-finance, passer-by gets only profile and chat.
			if (role == GlobalConstants.MEMBER_ROLE_MEMBER) {
				memu_array = MENU_MEMBER;
			} else if (role == GlobalConstants.MEMBER_ROLE_FINANCE) {
				memu_array = MENU_FINANCE;
			} else if (role == GlobalConstants.MEMBER_ROLE_PASSBY) {
				memu_array = MENU_PASSBY;
			}
			break;
		case GlobalConstants.MEMBER_ROLE_FINANCE:
		case GlobalConstants.MEMBER_ROLE_MEMBER:
			// Finance and plain members can view and chat but not change anyone.
			memu_array = MENU_MY_ROLE_MEMBER;
			break;
		default:
			// Any other viewer role gets profile and chat only.
			memu_array = MENU_OTHER;
			break;
		}
		new MyDialogSelectImg( JourneyActivity_Team.this, name,
				memu_array, new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						Intent intent = new Intent();
						// The picked label, not its position, decides the action, so menus may
						// list actions in any order.
						String menu = memu_array[id];
						if (menu.equals(MENU_PERSONER)) {
							intent.putExtra("_key_account", member);
							intent.setClass(JourneyActivity_Team.this,
									JourneyActivity_Person_Info.class);
							startActivity(intent);
						} else if (menu.equals(MENU_INFO)) {
							intent.putExtra("_key_account", member);
							intent.putExtra("_key_journey_id", journeyId);
							// The mode flag goes under _key_activity_mode together with the
							// account and journey id.
							intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_LOOK);
							intent.setClass(JourneyActivity_Team.this,
									JourneyActivity_Team_UserInfo.class);
							startActivity(intent);
						} else if (menu.equals(MENU_CHAT)) {
							intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, member);
							intent.setClass(JourneyActivity_Team.this,
									Message_Chat_Person.class);
							startActivity(intent);
						} else if (menu.equals(MENU_GIVE_RIGHT)) {
							// newRole and replyMember are recorded before the request so the
							// success reply knows what to apply and to whom.
							newRole = GlobalConstants.MEMBER_ROLE_FINANCE;
							replyMember = tapped;
							JourneyTeamComponent.defaultComponent()
									.setTeamMemberRole(journeyId, member,
											GlobalConstants.MEMBER_ROLE_FINANCE,
											mHandler);
						} else if (menu.equals(MENU_CANCEL_RIGHT)) {
							newRole = GlobalConstants.MEMBER_ROLE_MEMBER;
							replyMember = tapped;
							JourneyTeamComponent.defaultComponent()
									.setTeamMemberRole(journeyId, member,
											GlobalConstants.MEMBER_ROLE_MEMBER,
											mHandler);
						} else if (menu.equals(MENU_TRANSFER_RIGHT)) {
							// Only a confirmation with type BUTTON_OK proceeds. mTransfer marks the
							// coming reply as a leader transfer.
							new MyDialog(JourneyActivity_Team.this,
									3,
									new OnMyClickListener() {
										@Override
										public void onButtonClick(int type) {
											if (type == MyDialog.BUTTON_OK) {
												mTransfer = true;
												newRole = GlobalConstants.MEMBER_ROLE_CAPTAIN;
												replyMember = tapped;
												JourneyTeamComponent
														.defaultComponent()
														.setTeamMemberRole(
																journeyId,
																member,
																GlobalConstants.MEMBER_ROLE_CAPTAIN,
																mHandler);
											}
										}
									}).show();
						} else if (menu.equals(MENU_DELETE_TEAMER)) {
							new MyDialogSelectImg(JourneyActivity_Team.this,
									getString(R.string.delete_teamer),
									new String[] {
											getString(R.string.delete_teamer)
													+ name,
											getString(R.string.cancel) },
									new OnMyItemClickListener() {
										@Override
										public void onMyItemClick(int id) {
											// Option 0 is the delete entry and option 1 is cancel.
											// Only option 0 sends the request.
											if (id == 0) {
												replyMember = tapped;
												JourneyTeamComponent
														.defaultComponent()
														.deleteTeamMember(
																journeyId,
																member, mHandler);
											}
										}
									}).show();
						}
					}
				}).show();
	}

	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Sets the field member; setDialog captures it for its callbacks.
			member = members.get(position);
			int teamerRole = member.getRole().intValue();
			String name = "";
			// The dialog title is the nickname, or the username when the nickname is empty.
			if (StringUtils.isEmpty(member.getNickname())) {
				name = member.getUsername();
			} else {
				name = member.getNickname();
			}
			// Tapping your own row opens your own profile in ACTIVITY_STATUS_EDIT instead of the
			// member menu.
			if (member.getUsername().equals(loginAccount)) {// 如果是自己的信息，不能删除自己
				Intent intent = new Intent();
				intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_EDIT);
				intent.putExtra("_key_account", loginAccount);
				intent.setClass(JourneyActivity_Team.this,
						UserInfoActivity.class);
				startActivity(intent);
			} else {
				// Passes the username, the numeric role and the display name, from which setDialog
				// builds the menu.
				setDialog(member.getUsername(), teamerRole, name);
			}
		}
	}

}
