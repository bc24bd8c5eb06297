/*
 * Shows another user's profile and, when opened from a group, lets the viewer manage that member.
 * onCreate reads the account and group context from the launching intent, checks the local friend
 * table to choose the bottom buttons, and asks UserComponent for the full profile. That reply
 * comes back through the handler from getAppHandler, which fills the views via loadView. Clicks
 * start a chat, send a friend request or open other profile screens, and the top-right menu built
 * by loadRoleInGroup sends role changes, card edits or removals, each answered by a handler
 * message. onResume repeats the friend check so the buttons follow changes made on other screens.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.AppInputItemActivity;
import com.velremex.android.ui.ConveneActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.chat.PersonalChatActivity;
import com.velremex.android.view.CirclePhotos;
import com.velremex.android.view.DialogDelete;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.PhotoWallLayout;
import com.velremex.android.view.SingleSelectDialog;
import com.velremex.bean.Friendly;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexUser;
import com.velremex.component.FriendlyComponent;
import com.velremex.component.GroupComponent;
import com.velremex.component.UserComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.FriendlyDao;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 好友信息界面
 * 
 */
@InjectLayout(layout = R.layout.ac_friendly_info_layout)
public class FriendlyInfoActivity extends AppFlowActivity {

	/**
	 * Intent extra keys read as integers in onCreate; callers pass the account, origin, admin
	 * count, group id and both roles under them.
	 */
	public static final String KEY_GROUPID = "_key_groupid";
	public static final String KEY_FRIENDLY_ACCOUNT = "_key_friendly_account";
	public static final String KEY_FRIENDLY_FROM = "_key_friendly_from";
	public static final String KEY_CONTROLLER_COUNT = "_key_controller_count";
	public static final String KEY_GROUP_MY_ROLE = "_key_my_role";
	public static final String KEY_GROUP_TA_ROLE = "_key_ta_role";

	@InjectView(id = R.id.bottom_send_layout, onClick = "this")
	private LinearLayout bottomSendLayout;

	@InjectView(id = R.id.bottom_add_friend_layout, onClick = "this")
	private TextView bottomAddLayout;

	@InjectView(id = R.id.user_info_photos_layout)
	private PhotoWallLayout photos;

	@InjectView(id = R.id.user_nickname)
	private TextView nickname;

	@InjectView(id = R.id.user_info_numberid)
	private TextView numberid;

	@InjectView(id = R.id.user_info_signature)
	private TextView signature;

	@InjectView(id = R.id.user_age)
	private TextView ageTxt;

	@InjectView(id = R.id.user_sex)
	private ImageView sexImageView;

	@InjectView(id = R.id.journey_creator_icon)
	private CirclePhotos creatorIcon;

	// 我的行程
	@InjectView(id = R.id.user_info_journey_layout, onClick = "this")
	private RelativeLayout journeyLayout;

	// 行程动态
	@InjectView(id = R.id.user_info_news_layout, onClick = "this")
	private RelativeLayout newsLayout;

	// 召集计划
	@InjectView(id = R.id.user_info_convene_layout, onClick = "this")
	private RelativeLayout conveneLayout;

	// 我的群组
	@InjectView(id = R.id.user_info_group_layout, onClick = "this")
	private RelativeLayout groupLayout;

	/**
	 * True only when the account is in the local friend table and someone is logged in; it decides
	 * whether the add-friend button shows.
	 */
	private boolean isFriendly;

	/**
	 * Local friend record, or null when the user is not a friend; its nickname is preferred when
	 * opening a chat.
	 */
	private Friendly friendly;

	/**
	 * Full profile from the detail query; it is null until MSG_QUERY_USER_DETAIL_SUCCEED arrives,
	 * so loadView and the chat nickname fallback check for null.
	 */
	private VelremexUser user;

	/**
	 * Account number of the shown user, also passed as "_key_account" to each sub-screen.
	 */
	private int friendlyId;

	// 好友从哪里来的
	private int from;

	/**
	 * Group the member was opened from, used only by the group actions when from is 2.
	 */
	private int groupid;

	/**
	 * Viewer's role in that group (1 owner, 2 admin, 3 member), replaced when a role-change
	 * broadcast arrives.
	 */
	private int myRole;

	/**
	 * Shown member's role as passed in; after a permission change the menu is rebuilt directly
	 * instead of from this field.
	 */
	private int taRole;

	/**
	 * Admin count for the group, adjusted locally after each successful permission change and
	 * compared with the limit of 3.
	 */
	private int controllerCount;

	/**
	 * Role requested by the pending permission call (2 make admin, 3 drop admin), read by the
	 * success message and then reset to -1.
	 */
	private int taNewRole;

	/**
	 * Entries of the top-right menu; it stays null when the viewer has no group rights, and the
	 * right button then does nothing.
	 */
	private String[] menus;

	/**
	 * Menu dialog last shown, kept so a role refresh can dismiss it.
	 */
	private SingleSelectDialog dialogSelectImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any view field is touched, because the annotated fields are filled here.
		InjectCore.injectUIProperty(this);

		enableLeftButton();
		setTitleText("好友资料");
		disableRightButton();

		// Origin 1 shows the send button, 2 means the page was opened from a group, and 0 is also
		// checked when a chat is started.
		friendlyId = findInteger(KEY_FRIENDLY_ACCOUNT);
		from = findInteger(KEY_FRIENDLY_FROM);
		controllerCount = findInteger(KEY_CONTROLLER_COUNT);
		groupid = findInteger(KEY_GROUPID);
		myRole = findInteger(KEY_GROUP_MY_ROLE);
		taRole = findInteger(KEY_GROUP_TA_ROLE);

		friendly = FriendlyDao.defaultDao().queryFriendly(friendlyId);
		isFriendly = (friendly != null);

		// 判断是否登陆
		if (IMProxyImpl.getAccount() < 0)
			isFriendly = false;

		// Only the group origin builds the role menu and listens for role and removal broadcasts;
		// other origins get no menu.
		if (from == 1) {
			bottomSendLayout.setVisibility(View.VISIBLE);
		} else if (from == 2) {
			// 群朋友
			loadRoleInGroup();

			// Kept in a field so onDestroy can unregister it; it exists only for the group origin.
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals("action_member_role_change")) {
						// 有群角色变化。刷新菜单
						myRole = intent.getIntExtra("role", 3);
						// Rebuilds the menu for the new role; a missing "role" extra counts as an
						// ordinary member.
						loadRoleInGroup();
					} else if (action.equals("action_member_reject_change")) {
						// A removal broadcast for a different group is ignored.
						int gid = intent.getIntExtra("groupid", -1);
						if (groupid == gid) {
							// 被踢除群
							finishWithAnim();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_member_role_change");
			filter.addAction("action_member_reject_change");
			VelremexUtils.registerAppReceiver(this, receiver, filter);
		}

		// The self-check below must come after this block so that one's own profile hides both
		// buttons whatever the friendship state.
		if (isFriendly) {
			bottomSendLayout.setVisibility(View.VISIBLE);
			bottomAddLayout.setVisibility(View.GONE);
		} else {
			bottomSendLayout.setVisibility(View.VISIBLE);
			bottomAddLayout.setVisibility(View.VISIBLE);
		}

		// 自己看自己，隐藏掉底部两个按钮
		if (friendlyId == IMProxyImpl.getAccount()) {
			bottomSendLayout.setVisibility(View.GONE);
			bottomAddLayout.setVisibility(View.GONE);
		}
		// Asynchronous; the profile arrives as MSG_QUERY_USER_DETAIL_SUCCEED or _FAILED in the
		// handler.
		UserComponent.defaultComponent().queryUserDetail(friendlyId, mHandler);
	}

	// 角色: 1 群主, 2 管理员, 3 普通成员
	private void loadRoleInGroup() {
		// An owner gets all three entries, with the admin toggle chosen by the target's role; an
		// admin may act only on ordinary members; a member gets none. With myRole 2 and taRole 2
		// the button is disabled and menus is left as it was.
		if (myRole == 1) {
			// 如果是群主
			enableRightButtonImage(R.drawable.bnt_top_more_selector);
			if (taRole == 2) {
				menus = new String[] { MENU_DELETE_ADMIN, MENU_MODFIY_NICKNAME, MENU_DELETE_MEMBER };
			} else {
				menus = new String[] { MENU_ADD_ADMIN, MENU_MODFIY_NICKNAME, MENU_DELETE_MEMBER };
			}
		} else if (myRole == 2) {
			if (taRole == 3) {
				enableRightButtonImage(R.drawable.bnt_top_more_selector);
				menus = new String[] { MENU_MODFIY_NICKNAME, MENU_DELETE_MEMBER };
			} else {
				disableRightButton();
			}
		}
		if (myRole == 3) {
			disableRightButton();
		}

		// An open dialog is dismissed because its entries may no longer match the new role.
		if (dialogSelectImg != null) {
			dialogSelectImg.dismiss();
			dialogSelectImg = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_send_layout:
			// Both bottom actions pass the login check first.
			if (IMProxyImpl.checkLogin(this, true)) {
				// Any chat already running is closed so the new one opens for this account.
				if (PersonalChatActivity.isRunning()) {
					// 如果聊天窗口正在运行，先关闭它
					PersonalChatActivity.closePersonalChat();
				}
				Friendly f = new Friendly();
				f.setNumberid(friendlyId);
				// The friend's known nickname is used; otherwise the number as text, e.g. 10086 becomes "10086".
				if (friendly != null && friendly.getNickname() != null)
					f.setNickname(friendly.getNickname());
				else if (user != null && user.getNickname() != null)
					f.setNickname(user.getNickname());
				else
					f.setNickname(String.valueOf(friendlyId));
				Intent intent = new Intent();
				intent.setClass(FriendlyInfoActivity.this, PersonalChatActivity.class);
				intent.putExtra("_key_friendly_object", f);
				intent.putExtra("_key_friend_chat_from", from);
				startActivityWithAnim(intent);

				// Starting a chat from origin 2 or 0 also finishes the other screens through
				// AppActivityManager; origin 1 keeps them.
				if (from == 2 || from == 0) {
					// 点击发送消息后，关闭其余界面
					AppActivityManager.finishAllActivity();
				}
			}
			break;
		case R.id.bottom_add_friend_layout:
			if (IMProxyImpl.checkLogin(this, true)) {
				String msg;
				VelremexUser me = IMProxyImpl.defaultComponent().getLoginUser();
				if (me != null && me.getNickname() != null) {
					// With the sender's nickname "Tom" this gives "Tom 申请添加你为好友(你好)". Without a
					// nickname, only "你好" is sent.
					msg = me.getNickname() + " 申请添加你为好友(" + "你好" + ")";
				} else {
					msg = "你好";
				}
				// The outcome arrives as MSG_ADD_FRIENDLY_SUCCEED or _FAILED.
				FriendlyComponent.defaultComponent().addFriendly(friendlyId, msg, mHandler);
			}
			break;
		case R.id.user_info_journey_layout:
			// Each of the four profile sections opens its own screen with the same "_key_account"
			// extra.
			Intent intent = new Intent();
			intent.setClass(FriendlyInfoActivity.this, UserJourneyActivity.class);
			intent.putExtra("_key_account", friendlyId);
			startActivityWithAnim(intent);
			break;
		case R.id.user_info_news_layout:
			intent = new Intent();
			intent.setClass(FriendlyInfoActivity.this, UserTravelNewActivity.class);
			intent.putExtra("_key_account", friendlyId);
			startActivityWithAnim(intent);
			break;
		case R.id.user_info_convene_layout:
			intent = new Intent();
			intent.setClass(FriendlyInfoActivity.this, ConveneActivity.class);
			intent.putExtra("_key_account", friendlyId);
			startActivityWithAnim(intent);
			break;
		case R.id.user_info_group_layout:
			intent = new Intent();
			intent.setClass(FriendlyInfoActivity.this, UserGroupsActivity.class);
			intent.putExtra("_key_account", friendlyId);
			startActivityWithAnim(intent);
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// With no menu built (not from a group, or no rights) the tap is ignored.
			if (menus == null || menus.length == 0)
				return;
			// 弹出菜单
			dialogSelectImg = new SingleSelectDialog(FriendlyInfoActivity.this, "更多操作", menus,
					new OnMyItemClickListener() {

						@Override
						public void onMyItemClick(int id) {
							// Items are matched by text rather than position because the menu's
							// order and length differ by role.
							String item = menus[id];
							if (item.equals(MENU_ADD_ADMIN)) {
								// 设置管理员
								if (controllerCount >= 3) {
									showShortToast("最多只能设置3个管理员哦");
								} else {
									taNewRole = 2;
									// The third argument is 1 to grant admin and 2 to revoke it,
									// as the two calls here use them.
									GroupComponent.defaultComponent().addPermission(groupid, friendlyId,
											1, mHandler);
								}
							} else if (item.equals(MENU_DELETE_ADMIN)) {
								// 取消管理员
								taNewRole = 3;
								GroupComponent.defaultComponent().addPermission(groupid, friendlyId,
										2, mHandler);
							} else if (item.equals(MENU_MODFIY_NICKNAME)) {
								modifyNickname();
							} else if (item.equals(MENU_DELETE_MEMBER)) {
								popDeleteDialog();
							}
						}
					});
			dialogSelectImg.show();
			break;
		default:
			break;
		}
	}

	private static final String MENU_ADD_ADMIN = "设为管理员";

	private static final String MENU_DELETE_ADMIN = "取消管理员";

	private static final String MENU_MODFIY_NICKNAME = "修改群名片";

	private static final String MENU_DELETE_MEMBER = "删除成员";

	private BroadcastReceiver receiver;

	/**
	 * Asks for confirmation before removal; on success the handler broadcasts the change and
	 * closes this page.
	 */
	private void popDeleteDialog() {
		DialogDelete dialog = new DialogDelete(this);
		dialog.setTitle("警告!");
		dialog.setContent("亲,你确定要删除该成员吗?");
		dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {

			@Override
			public void onRemove() {
				// 删除群成员
				GroupComponent.defaultComponent().deleteMember(groupid, friendlyId, mHandler);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	/**
	 * Opens the shared single-line input screen with an empty starting value; its result is
	 * handled in onActivityResult.
	 */
	private void modifyNickname() {
		Intent intent = new Intent();
		intent.putExtra("_key_input_title", "群名片");
		intent.putExtra("_key_input_id", 1000);
		intent.putExtra("_key_input_type", AppInputActivity.INPUT_TYPE_TEXT);
		intent.putExtra("_key_input_length", 6);
		intent.putExtra("_key_input_lines", 1);
		intent.putExtra("_key_input_value", "");
		intent.putExtra("_key_input_hint", "请输入群名片");
		intent.setClass(FriendlyInfoActivity.this, AppInputItemActivity.class);
		// REQUEST_CODE_INPUT must match the check in onActivityResult. Input is limited to 6
		// characters on one line.
		startActivityWithAnim(intent, AppInputActivity.REQUEST_CODE_INPUT);
	}

	/**
	 * Does nothing until the detail query has filled user.
	 */
	private void loadView() {
		if (user == null)
			return;
		photos.loadPhotos(user.getPhotos(), null);
		nickname.setText(user.getNickname());
		numberid.setText(String.valueOf(user.getUsername()));
		// The signature line is hidden when it is null or empty, while its text is still set.
		if (user.getSignature() == null || user.getSignature().isEmpty())
			signature.setVisibility(View.GONE);
		else
			signature.setVisibility(View.VISIBLE);
		signature.setText(user.getSignature());
		ageTxt.setText(String.valueOf(user.getAge()));
		// Any sex value other than "M" shows the female icon.
		if (user.getSex().equals("M"))
			sexImageView.setImageResource(R.drawable.ic_sex_male);
		else
			sexImageView.setImageResource(R.drawable.ic_sex_female);
		// 加载用户头像
		mDownloader.downloadBitmap(user.getIcon(), creatorIcon, R.drawable.ic_friend_2,
				ImageUtils.getBigIconOption());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A receiver exists only for the group origin, so only then is there one to unregister.
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	protected AppHandler getAppHandler() {
		// Turns the asynchronous component results into toasts, menu updates and page results.
		return new AppHandler(this) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_PERMISSION_GROUP_SUCCEED:
					showShortToast("权限修改成功");
					// The menu flips to the opposite admin entry and the count follows; with
					// controllerCount at 2, granting admin makes it 3, so a further grant is
					// stopped by the toast.
					if (taNewRole == 2) {
						menus = new String[] { MENU_DELETE_ADMIN, MENU_MODFIY_NICKNAME, MENU_DELETE_MEMBER };
						controllerCount++;
					} else if (taNewRole == 3) {
						menus = new String[] { MENU_ADD_ADMIN, MENU_MODFIY_NICKNAME, MENU_DELETE_MEMBER };
						controllerCount--;
					}
					// Reset so a later success message cannot flip the menu again.
					taNewRole = -1;
					// RESULT_OK lets the calling screen know the group data changed.
					setResult(RESULT_OK);
					break;
				case IMessageDefine.MSG_PERMISSION_GROUP_FAILED:
					ResultObject obj = (ResultObject) msg.obj;
					if (obj.getCode() == 40961) {
						// 管理员已经达到上限
						showToastText("管理员已经达到上限");
					} else {
						showShortToast("权限修改失败");
					}
					break;
				case IMessageDefine.MSG_QUERY_USER_DETAIL_SUCCEED:
					user = (VelremexUser) msg.obj;
					loadView();
					break;
				case IMessageDefine.MSG_QUERY_USER_DETAIL_FAILED:
					showShortToast("用户资料查询失败");
					break;
				case IMessageDefine.MSG_ADD_FRIENDLY_SUCCEED:
					showShortToast("申请已经发送");
					break;
				case IMessageDefine.MSG_ADD_FRIENDLY_FAILED:
					showShortToast("申请发送失败");
					break;
				case IMessageDefine.MSG_DELETE_GROUP_MEMBERS_SUCCEED:
					showToastText("成员删除成功");
					// Sends the same action this page's receiver handles, with this group id and
					// "operate" 4, so screens listening for it see the removal.
					Intent intent = new Intent("action_member_reject_change");
					intent.putExtra("groupid", groupid);
					intent.putExtra("operate", 4);
					sendBroadcast(intent);
					setResult(RESULT_OK);
					finishWithAnim();
					break;
				case IMessageDefine.MSG_DELETE_GROUP_MEMBERS_FAILED:
					showShortToast("成员删除失败");
					break;
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_SUCCEED:
				case IMessageDefine.MSG_MODIFY_FRIENDLY_SUCCEED:
					showToastText("修改成功");
					setResult(RESULT_OK);
					break;
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_FAILED:
				case IMessageDefine.MSG_MODIFY_FRIENDLY_FAILED:
					showToastText("修改失败");
					break;
				// After the friend and chat session are gone, the other screens are finished as
				// well.
				case IMessageDefine.MSG_DELETE_FRIENDLY_SUCCEED:
					// 好友删除后，也要删除该好友相关聊天信息
					MessageDao.defaultDao().removeSession(friendlyId);
					AppActivityManager.finishAllActivity();
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the input screen started by modifyNickname is handled.
		if (requestCode == AppInputActivity.REQUEST_CODE_INPUT && resultCode == RESULT_OK) {
			String value = data.getStringExtra("_key_input_value");
			if (StringUtils.isEmpty(value)) {
				showShortToast("无效昵称");
			} else {
				// The outcome arrives as MSG_MODIFY_GROUP_MEMBERS_SUCCEED or _FAILED.
				GroupComponent.defaultComponent().modifyNicknameInGroup(groupid, friendlyId, value, mHandler);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Repeated on every return to the page, so adding or removing a friend elsewhere updates
		// the buttons; the self-check again runs last.
		friendly = FriendlyDao.defaultDao().queryFriendly(friendlyId);
		isFriendly = (friendly != null);

		// 判断是否登陆
		if (IMProxyImpl.getAccount() < 0)
			isFriendly = false;

		if (isFriendly) {
			bottomSendLayout.setVisibility(View.VISIBLE);
			bottomAddLayout.setVisibility(View.GONE);
		} else {
			bottomSendLayout.setVisibility(View.VISIBLE);
			bottomAddLayout.setVisibility(View.VISIBLE);
		}

		// 如果是自己
		if (friendlyId == IMProxyImpl.getAccount()) {
			bottomSendLayout.setVisibility(View.GONE);
			bottomAddLayout.setVisibility(View.GONE);
		}
	}
}
