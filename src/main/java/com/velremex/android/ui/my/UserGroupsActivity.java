/*
 * Lists the groups of the account passed under "_key_account". When that account equals the
 * logged-in one, the right button opens a menu to find or create a group; otherwise the button is
 * disabled and the hint text speaks of someone else. The value under KEY_LOOK_GROUP_FROM gates the
 * long-press menu: only when it is 1 does a long press offer rename card, group details or member
 * list. A rename goes out through AppInputItemActivity, comes back in onActivityResult and is sent
 * with GroupComponent.modifyNicknameInGroup, and the handler reports the outcome with a toast. A
 * broadcast receiver and a reload on every resume keep the list current.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.AppInputItemActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.SingleSelectDialog;
import com.velremex.android.view.UserGroupsListView;
import com.velremex.bean.VelremexGroup;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_user_group_list_layout)
public class UserGroupsActivity extends AppFlowActivity {

	/** listview区域 */
	@InjectView(id = R.id.list_view)
	private UserGroupsListView mListView;

	@InjectView(id = R.id.no_group_hint)
	private TextView noGroupHint;

	/**
	 * Index 0 opens find-group and index 1 create-group, matching the ids handled in onClick.
	 */
	private static final String[] menus = { "添加群组", "创建群组" };

	private VelremexGroup group;

	/**
	 * Index 0 renames the group card, 1 opens group details and 2 the member list, as checked in
	 * the long-press listener.
	 */
	private static final String[] menus_2 = { "修改群名片", "查看群资料", "群成员列表" };

	private BroadcastReceiver receiver;
	
	public static final String  KEY_LOOK_GROUP_FROM="_key_look_group_from";
	private int from;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);

		int account = findInteger("_key_account");
		// The login account is converted to int so it can be compared with the viewed account to
		// choose between owner and visitor mode.
		int loginAccount=NumberUtils.toInt(IMProxyImpl.getLoginAccount());
		from=findInteger(KEY_LOOK_GROUP_FROM);

		enableLeftButton();
		
		if(account==loginAccount){
			enableRightButtonImage(R.drawable.ic_add_group);
			setRightButtonPadding(0, 0, 10, 0);
			setRightButtonMargin(13);
			setTitleText("我的群组");
			noGroupHint.setText("您还没有群组,赶快去建立或加入吧!");
		}else{
			disableRightButton();
			setTitleText("TA的群组");
			noGroupHint.setText("TA还没有加入群组!");
		}
		
		mListView.setAccount(account,from);
		mListView.setHintTextView(noGroupHint);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(from==1){
					// List positions are one ahead of getItem indexes, so position 0 opens no menu
					// and position 3 edits item 2.
					if (position - 1 >= 0) {
						// Kept in a field because the rename result for REQUEST_CODE_INPUT is
						// applied to this group.
						group = mListView.getItem(position - 1);
						SingleSelectDialog dialogSelectImg = new SingleSelectDialog(UserGroupsActivity.this, null, menus_2,
								new OnMyItemClickListener() {

									@Override
									public void onMyItemClick(int id) {
										if (id == 0) {

											Intent intent = new Intent();
											intent.putExtra("_key_input_title", "群名片");
											// Input screen settings: request id 1001, plain text,
											// length limit 6, one line, starting empty with a
											// hint.
											intent.putExtra("_key_input_id", 1001);
											intent.putExtra("_key_input_type", AppInputActivity.INPUT_TYPE_TEXT);
											intent.putExtra("_key_input_length", 6);
											intent.putExtra("_key_input_lines", 1);
											intent.putExtra("_key_input_value", "");
											intent.putExtra("_key_input_hint", "请输入群片名");
											intent.setClass(UserGroupsActivity.this, AppInputItemActivity.class);
											startActivityWithAnim(intent, AppInputActivity.REQUEST_CODE_INPUT);
										} else if (id == 1) {

											Intent intent = new Intent();
											intent.setClass(UserGroupsActivity.this, GroupDetailActivity.class);
											intent.putExtra("_key_group_id", group.getGroupname());
											intent.putExtra("_key_groupname", group.getGroupname());
											startActivityWithAnim(intent);
										} else if (id == 2) {
											Intent intent = new Intent();
											intent.setClass(UserGroupsActivity.this, GroupMembersActivity.class);
											intent.putExtra("_key_groupname", group.getGroupname());
											startActivityWithAnim(intent);
										}
									}
								});
						dialogSelectImg.show();
					}
				}
				// Returns false so the long press is reported as not consumed, even after the menu
				// is shown.
				return false;
			}
		});

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// Operate 1 removes the group with the given id and 4 reloads the list; other
				// values, including the -1 default, are ignored.
				if (action.equals("action_member_reject_change")) {
					int gid = intent.getIntExtra("groupid", -1);
					int op = intent.getIntExtra("operate", -1);

					if (op == 1){
						mListView.removeGroup(gid);
					}else if(op==4){
						mListView.onReload();
					}
				}

				if (action.equals("action_refresh_my_group")) {
					mListView.onReload();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_member_reject_change");
		filter.addAction("action_refresh_my_group");
		VelremexUtils.registerAppReceiver(this, receiver, filter);
		
		AppActivityManager.clearAllStack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate never calls onReload, so this is also the first load, and it runs again on
		// every return to the screen.
		mListView.onReload();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			SingleSelectDialog dialogSelectImg = new SingleSelectDialog(this, "更多操作", menus, new OnMyItemClickListener() {

				@Override
				public void onMyItemClick(int id) {
					if (id == 0) {
						Intent intent = new Intent();
						intent.setClass(UserGroupsActivity.this, FindGroupActivity.class);
						startActivityWithAnim(intent);
					} else if (id == 1) {
						Intent intent = new Intent();
						intent.setClass(UserGroupsActivity.this, GroupCreateActivity.class);
						// 109 is the create-group request; onActivityResult reloads the list when
						// it comes back with RESULT_OK.
						startActivityWithAnim(intent, 109);
					}
				}
			});
			dialogSelectImg.show();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 109 is the create-group request and REQUEST_CODE_INPUT the group-card rename. Both act
		// only on RESULT_OK.
		if (requestCode == 109) {
			if (resultCode == RESULT_OK) {
				mListView.onReload();
			}
		} else if (requestCode == AppInputActivity.REQUEST_CODE_INPUT) {
			if (resultCode == RESULT_OK) {
				String value = data.getStringExtra("_key_input_value");
				// An empty card name is dropped, and nothing is sent if no group was long-pressed
				// first.
				if (!StringUtils.isEmpty(value)) {
					if (group != null) {
						GroupComponent.defaultComponent().modifyNicknameInGroup(group.getGroupname(), -1, value, mHandler);
					}
				}
			}
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// Toasts the result of the card rename sent from onActivityResult.
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_SUCCEED:
					showShortToast("群片名修改成功");
					break;
				case IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_FAILED:
					showShortToast("群片名修改失败");
					break;

				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when the receiver was created, which happens near the end of onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
