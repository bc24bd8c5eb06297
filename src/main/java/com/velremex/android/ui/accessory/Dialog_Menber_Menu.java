/*
 * Action menu for one group member: view the profile, open a private chat, send a friend
 * invitation, change the member's nickname in the group, or remove the member. The member,
 * listener and nickname option must be set before the first show, because onCreate reads them to
 * decide which rows appear. Adding and removing are synchronous calls whose boolean result picks
 * the message shown. The nickname change is asynchronous and completes in mHandler. Several paths
 * cast the context to ParentActivity, so the dialog must be built with one.
 */
package com.velremex.android.ui.accessory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;
import com.velremex.android.ui.message.Message_Chat_Person;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.OnMyEditClickListener;

public class Dialog_Menber_Menu extends Dialog implements View.OnClickListener {

	public static final int DIALOG_ID_ADD = 3;
	public static final int DIALOG_ID_LOOK = 1;
	public static final int DIALOG_ID_CHAT = 2;
	public static final int DIALOG_ID_DELETE = 5;
	// 修改我在组内的昵称
	public static final int DIALOG_ID_MODIFY_NICK = 4;
	/**
	 * Status codes passed to DialogListener; the code here sends only STATUS_CODE_OK, for
	 * DIALOG_ID_MODIFY_NICK and for DIALOG_ID_DELETE.
	 */
	public static final int STATUS_CODE_OK = 1;

	public static final int STATUS_CODE_FAILED = -1;

	public interface DialogListener {
		void callback(int DialogId, int statusCode, VelremexGroupMember mMember);
	}

	private Context context;
	private int editMode;

	private DialogListener listener;

	private VelremexGroup group;
	private VelremexGroupMember member;

	private RelativeLayout detail;
	private RelativeLayout chat;
	private RelativeLayout add;
	private RelativeLayout delete;
	// 修改昵称
	private RelativeLayout nickname;
	// 是否添加修改昵称的按钮
	private boolean enableModifyNickname;

	private String mRemark;

	private VelremexHandler mHandler;

	public Dialog_Menber_Menu(Context context, int editMode, VelremexGroup group) {
		super(context, R.style.mydialog);
		this.context = context;
		this.editMode = editMode;
		this.group = group;
		this.enableModifyNickname = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		// Only the nickname reply arrives through this handler. On success the pending mRemark is
		// written onto the member before the listener is told; on failure only a toast is shown.
		mHandler = new VelremexHandler(context) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMDefine.IM_MSG_MODIFY_NICKNAME_SUCCEED:
					showToastText("昵称修改成功");
					member.setRemark(mRemark);
					if (listener != null)
						listener.callback(DIALOG_ID_MODIFY_NICK,
								STATUS_CODE_OK, member);
					break;
				case IMDefine.IM_MSG_MODIFY_NICKNAME_FAILED:
					showToastText("昵称修改失败");
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Stores the member object that onCreate and every action read; it must be set before show.
	 */
	public void setUserId(VelremexGroupMember member) {
		this.member = member;
	}

	public void setListener(DialogListener l) {
		this.listener = l;
	}

	public void enableModifyNickname(boolean enable) {
		this.enableModifyNickname = enable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menber_menu);
		detail = (RelativeLayout) findViewById(R.id.dialog_group_person_detail);
		delete = (RelativeLayout) findViewById(R.id.dialog_group_person_delete);
		chat = (RelativeLayout) findViewById(R.id.dialog_group_person_chat);
		add = (RelativeLayout) findViewById(R.id.dialog_group_person_add);
		nickname = (RelativeLayout) findViewById(R.id.dialog_group_person_modify_nickname);
		detail.setOnClickListener(this);
		delete.setOnClickListener(this);
		chat.setOnClickListener(this);
		add.setOnClickListener(this);
		nickname.setOnClickListener(this);
		// An editMode of 3 hides the delete row; any other value leaves it visible.
		if (editMode == 3) {
			delete.setVisibility(View.GONE);
		}
		// The add row is hidden when the local friends store already lists this member, checked
		// once at creation.
		if (IMFriendsDao.defaultFriendsDao().isFriends(member.getUsername())) {
			add.setVisibility(View.GONE);
		}
		// The nickname row is shown only when enableModifyNickname(true) was called beforehand;
		// the constructor sets it to false.
		if (!enableModifyNickname)
			nickname.setVisibility(View.GONE);
		else
			nickname.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_group_person_detail:
			detail();
			break;
		case R.id.dialog_group_person_chat:
			chat();
			break;
		case R.id.dialog_group_person_add:
			add();
			break;
		case R.id.dialog_group_person_modify_nickname:
			modifyNickname();
			break;
		case R.id.dialog_group_person_delete:
			delete();
			break;
		default:
			break;
		}
		// The menu closes right after dispatching. The delete confirmation and the nickname editor
		// are separate dialogs that stay open.
		dismiss();
	}

	private void modifyNickname() {
		MyDialogEdit dialog = new MyDialogEdit(context, "请输入备注名称", "",
				InputType.TYPE_CLASS_TEXT, new OnMyEditClickListener() {
					@Override
					public void onMyEditClick(String content) {
						if (StringUtils.isEmpty(content)) {
							Toast.makeText(context, "备注名不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							mRemark = content;
							// The nickname is kept in mRemark before the request so the success
							// reply can apply it. The request is keyed by group name and member
							// username.
							IMServiceFactory
									.defaultSevice()
									.modifyNicknameInGroup(group.getName(),
											member.getUsername(), mRemark,
											mHandler);
						}
					}
				});
		dialog.setMaxLength(12);
		dialog.show();
	}

	private void add() {
		IMVelremexApi api = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		// With no IM API available the tap does nothing and no message is shown.
		if (api != null) {
			// The friend check runs again here, so the outcome is checked in this order: already
			// friends, invitation sent, or sending failed, as chosen by the boolean that add
			// returns.
			if (IMFriendsDao.defaultFriendsDao().isFriends(member.getUsername())) {
				((ParentActivity) context).showText("已经为好友");
			} else if (api.getFriendlyOperations().add(member.getUsername(), null)) {
				((ParentActivity) context).showText("邀请已发送");
			} else {
				((ParentActivity) context).showText("邀请发送失败");
			}
		}
	}

	private void chat() {
		Intent intent = new Intent();
		intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT,
				member.getUsername());
		intent.setClass(context, Message_Chat_Person.class);
		context.startActivity(intent);
	}

	private void delete() {
		Dialog_Delete mDialog = new Dialog_Delete(context);
		mDialog.setTitle("警告!");
		mDialog.setContent(context.getResources().getString(
				R.string.activity_group_menber_ensure_delete));
		mDialog.setOnRemoveListener(new Dialog_Delete.RemoveListener() {
			@Override
			public void onRemove() {
				IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();
				// Removal runs only after confirmation and only when an IM instance exists. On
				// success two reload broadcasts go out before the toast and the DIALOG_ID_DELETE
				// callback; on failure no callback is made.
				if (im != null) {
					if (im.getGroupOperations().delete(null, group.getName(),
							member.getUsername())) {
						context.sendBroadcast(new Intent(
								"action_reload_group_info"));
						context.sendBroadcast(new Intent(
								"action_reload_permanent_group"));
						((ParentActivity) context).showText("删除成功");
						if (listener != null)
							listener.callback(DIALOG_ID_DELETE, STATUS_CODE_OK,
									member);
					} else {
						((ParentActivity) context).showText("删除失败");
					}
				}

			}

		});
		mDialog.show();
	}

	private void detail() {
		Intent intent = new Intent();
		// Opens the same profile screen with the same _key_account extra as the friend menu's
		// detail action.
		intent.putExtra("_key_account", member.getUsername());
		intent.setClass(context, JourneyActivity_Person_Info.class);
		context.startActivity(intent);
	}
}
