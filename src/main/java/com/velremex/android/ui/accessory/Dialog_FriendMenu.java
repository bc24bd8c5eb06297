/*
 * Context menu for one friend that offers a profile view, a remark change and removal. Both
 * server-side actions go through the IM service with mHandler as the reply target. doMessage then
 * shows a toast, updates local state and reports to the PersonDialogListener with DIALOG_ID_3 for
 * removal or DIALOG_ID_2 for the remark, and with OK or FAILED. setFriendly must be called before
 * any row is tapped, because every action reads the friend's username. The menu dismisses itself
 * right after a tap, so the follow-up dialogs and the replies outlive it.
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

import com.velremex.android.api.Friendly;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.OnMyEditClickListener;

public class Dialog_FriendMenu extends Dialog implements View.OnClickListener {
	public static final int DIALOG_CALLBACK_STATE_OK = 1;
	public static final int DIALOG_CALLBACK_STATE_FAILED = -1;
	public static final int DIALOG_ID_1 = 1;
	public static final int DIALOG_ID_2 = 2;
	public static final int DIALOG_ID_3 = 3;

	private Context mContext;
	private ParentActivity activity;


	/**
	 * 以下属性是对话框的监听回调所需
	 */
	private PersonDialogListener mListener;
	private Friendly friendly;


	private RelativeLayout detail;
	private RelativeLayout modify;
	private RelativeLayout delete;

	private String mRemark;

	private VelremexHandler mHandler;

	public Dialog_FriendMenu(Context context, ParentActivity activity) {
		super(context, R.style.mydialog);
		this.mContext = context;
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		// The handler is built once per menu and reads this instance's friendly, mRemark and
		// mListener, so a reply uses whatever those fields hold when the message arrives.
		mHandler = new VelremexHandler(activity) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// 删除好友的处理
				case IMDefine.IM_MSG_DELETE_FRIEND_SUCCEED:
					
					// The local friend record is dropped only on the success reply; a failure
					// leaves it in place.
					IMFriendsDao.defaultFriendsDao().deleteFriend(friendly.getUsername());
					mHandler.showToastText("删除好友成功");
					if (mListener != null)
						mListener.callback(DIALOG_ID_3,
								DIALOG_CALLBACK_STATE_OK, friendly);
					break;
				case IMDefine.IM_MSG_DELETE_FRIEND_FAILED:
					mHandler.showToastText("删除好友失败");
					if (mListener != null)
						mListener.callback(DIALOG_ID_3,
								DIALOG_CALLBACK_STATE_FAILED, friendly);
					break;
				// 修改好友备注
				case IMDefine.IM_MSG_MODIFY_NICKNAME_SUCCEED:
					mHandler.showToastText("修改备注成功");
					// mRemark was stored when the request was sent. It is copied onto the friend
					// object only after success, so the listener receives the updated remark.
					friendly.setRemark(mRemark);
					if (mListener != null)
						mListener.callback(DIALOG_ID_2,
								DIALOG_CALLBACK_STATE_OK, friendly);
					break;
				case IMDefine.IM_MSG_MODIFY_NICKNAME_FAILED:
					mHandler.showToastText("修改备注失败");
					if (mListener != null)
						mListener.callback(DIALOG_ID_2,
								DIALOG_CALLBACK_STATE_FAILED, friendly);
					break;
				default:
					break;
				}
			}

		};
	}

	public void setFriendly(Friendly friend) {
		this.friendly = friend;
	}

	public void setDialogListener(PersonDialogListener l) {
		mListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_person_menu);
		detail = (RelativeLayout) findViewById(R.id.dialog_person_detail);
		delete = (RelativeLayout) findViewById(R.id.dialog_person_delete);
		modify = (RelativeLayout) findViewById(R.id.dialog_person_modify_nickname);
		detail.setOnClickListener(this);
		delete.setOnClickListener(this);
		modify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_person_detail:
			detail();
			break;
		case R.id.dialog_person_modify_nickname:
			modifyNickname();
			break;
		case R.id.dialog_person_delete:
			delete();
			break;
		default:
			break;
		}
		// Dismissing does not stop work already started. The delete confirmation and the remark
		// editor are separate dialogs, and their replies still reach mHandler.
		dismiss();
	}

	private void delete() {
		Dialog_Delete mDialog = new Dialog_Delete(mContext);
		mDialog.setTitle("警告!");
		mDialog.setContent("确认删除该好友 ?");
		// Removal is requested only once the user confirms in Dialog_Delete; cancelling there
		// sends nothing.
		mDialog.setOnRemoveListener(new Dialog_Delete.RemoveListener() {
			@Override
			public void onRemove() {
				IMServiceFactory
				.defaultSevice().deleteFriendly(friendly.getUsername(), mHandler);
			}
		});
		mDialog.show();
	}

	private void detail() {
		Intent intent = new Intent();
		intent.putExtra("_key_account", friendly.getUsername());
		intent.setClass(activity, JourneyActivity_Person_Info.class);
		activity.startActivity(intent);
	}

	private void modifyNickname() {
		MyDialogEdit dialog = new MyDialogEdit(mContext, "请输入备注名称", "",
				InputType.TYPE_CLASS_TEXT, new OnMyEditClickListener() {
					@Override
					public void onMyEditClick(String content) {
						// An empty remark is rejected with a toast and no request is sent. The
						// editor also caps input at 12 characters.
						if (StringUtils.isEmpty(content)) {
							Toast.makeText(mContext, "备注名不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							mRemark = content;
							IMServiceFactory.defaultSevice().modifyFriendlyNickname(
									friendly.getUsername(), content, mHandler);
						}
					}
				});
		dialog.setMaxLength(12);
		dialog.show();
	}

	public interface PersonDialogListener {
		void callback(int dialogId, int state, Friendly friendly);
	}

}
