package com.velremex.android.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.AppInputItemActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.android.view.DialogDelete;
import com.velremex.android.view.OnMyItemClickListener;
import com.velremex.android.view.SingleSelectDialog;
import com.velremex.bean.Friendly;
import com.velremex.bean.ImageBean;
import com.velremex.bean.VelremexUser;
import com.velremex.component.FriendlyComponent;
import com.velremex.component.UserComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.FriendlyDao;
import com.velremex.db.UserDao;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexPlayer;
import com.velremex.utils.VelremexUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_chat_person_layout)
public final class PersonalChatActivity extends AppChatBaseActivity {

	public static final String ACTION_REFRESH_MY_FRIEND = "action_refresh_my_friend";
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so the static helpers see null once the
	 * screen is gone.
	 */
	private static PersonalChatActivity _instance;

	public static PersonalChatActivity getChatActivity() {
		return _instance;
	}

	public static void closePersonalChat() {
		if (_instance != null) {
			_instance.finish();
		}
	}

	public static boolean isRunning() {
		return _instance != null;
	}

	/**
	 * 发起方
	 */
	public static final String KEY_FRIEND_CHAT_FROM = "_key_friend_chat_from";

	/**
	 * friendly
	 */
	public static final String KEY_FRIENDLY_OBJECT = "_key_friendly_object";

	@InjectView(id = R.id.chat_list_view)
	private PersonalChatListView mListView;

	/**
	 * -1 when no Friendly extra was passed, and reset to -1 in onDestroy; the send methods require
	 * a value above 0.
	 */
	private int friendlyId;
	private Friendly friendly;
	private BroadcastReceiver mReveiver;
	/**
	 * Launch source: the value 2 hides the right button, and the value is forwarded to the info
	 * screen only for real friends.
	 */
	private int from;
	/**
	 * Cleared when the id is not in the friend table; it decides whether the right button opens
	 * the menu or goes straight to the info screen.
	 */
	private boolean isFriend = true;

	/**
	 * Array positions 0, 1 and 2 map to the identifier branches in onMyItemClick, so reordering
	 * the labels changes the actions.
	 */
	static final String[] menus = new String[] { "修改备注名", "好友资料", "删除好友" };
	/**
	 * Remark submitted in onActivityResult, kept until MSG_MODIFY_FRIENDLY_SUCCEED applies it as
	 * the title.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		from = findInteger(KEY_FRIEND_CHAT_FROM);
		enableLeftButton();
		if (from != 2) {
			enableRightButtonImage(R.drawable.bnt_top_more_selector);
		} else {
			disableRightButton();
		}
		friendly = (Friendly) findObject(KEY_FRIENDLY_OBJECT);
		friendlyId = friendly != null ? friendly.getNumberid() : -1;
		// Example: for id 1234, not a friend and not cached, the right button is disabled and the
		// title reads "1234" until MSG_QUERY_USER_DETAIL_SUCCEED supplies a nickname.
		Friendly f = FriendlyDao.defaultDao().queryFriendly(friendlyId);
		if (f == null) {
			disableRightButton();
			isFriend = false;
			f = new Friendly();
			VelremexUser user = UserDao.defaultDao().queryUser(friendlyId);
			if (user != null) {
				f.setNumberid(friendlyId);
				f.setNickname(user.getNickname());
				f.setIcon(user.getIcon());
			} else {
				f.setNumberid(friendlyId);
				f.setNickname(String.valueOf(friendlyId));
				UserComponent.defaultComponent().queryUserDetail(friendlyId, mHandler);
			}
		}

		// Falls back to the numeric id when the resolved entry has no nickname.
		setTitleText(f != null ? (f.getNickname() != null ? f.getNickname() : String.valueOf(friendlyId)) : String.valueOf(friendlyId));
		mListView.setFriendly(f);
		mListView.setFriendlyIconClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFriendlyInfo();
			}
		});
		loadChatView();
		mReveiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action_person_chat_message")) {
					Serializable obj = intent.getSerializableExtra("_chat");
					if (obj instanceof XMPPMessage) {
						XMPPMessage m = (XMPPMessage) obj;
						if (friendly != null && m.getAccepter() == friendly.getNumberid()) {
							mListView.insertMessage((XMPPMessage) obj);
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_person_chat_message");
		VelremexUtils.registerAppReceiver(this, mReveiver, filter);
		_instance = this;
		AppActivityManager.clearAllStack();
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard();
				// Returning false leaves the touch to the list, so scrolling still works after the
				// keyboard closes.
				return false;
			}
		});
	}

	/**
	 * Returns the peer's number id, not the Friendly object; -1 when none was passed.
	 */
	public int getFriendly() {
		return friendly != null ? friendly.getNumberid() : -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			// Marks the chat read before leaving, and the broadcast lets other screens refresh
			// their friend data.
			MessageDao.defaultDao().markMessageReaded(friendlyId);
			Intent intent = new Intent();
			intent.setAction(ACTION_REFRESH_MY_FRIEND);
			sendBroadcast(intent);
			AppActivityManager.switchMainActivity(this, true);
			break;
		case R.id.head_top_bar_right:
			if (isFriend) {
				SingleSelectDialog dialogSelectImg = new SingleSelectDialog(this, "更多操作", menus, new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int identifier) {
						Intent intent = new Intent();
						if (identifier == 0) {
							intent.putExtra("_key_input_title", "备注");
							// Opens the input screen for a single-line text of up to 6 characters,
							// starting empty; the result comes back to onActivityResult under
							// REQUEST_CODE_INPUT.
							intent.putExtra("_key_input_id", 1000);
							intent.putExtra("_key_input_type", AppInputActivity.INPUT_TYPE_TEXT);
							intent.putExtra("_key_input_length", 6);
							intent.putExtra("_key_input_lines", 1);
							intent.putExtra("_key_input_value", "");
							intent.putExtra("_key_input_hint", "请输入备注");
							intent.setClass(PersonalChatActivity.this, AppInputItemActivity.class);
							PersonalChatActivity.this.startActivityWithAnim(intent, AppInputActivity.REQUEST_CODE_INPUT);
						} else if (identifier == 1) {
							gotoFriendlyInfo();
						} else if (identifier == 2) {
							deleteFriendly();
						}
					}
				});
				dialogSelectImg.show();
			} else {
				gotoFriendlyInfo();
			}
			break;
		}
	}

	private void gotoFriendlyInfo() {
		Intent intent = new Intent();
		intent.setClass(this, FriendlyInfoActivity.class);
		intent.putExtra("_key_friendly_account", friendlyId);
		// Non-friends are always sent with source 1, whatever value this screen was launched with.
		intent.putExtra("_key_friendly_from", isFriend ? from : 1);
		startActivityWithAnim(intent);
	}

	private void deleteFriendly() {
		DialogDelete dialog = new DialogDelete(this);
		dialog.setTitle("警告!");
		dialog.setContent("确认删除该好友 ?");
		dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
			@Override
			public void onRemove() {
				// The outcome arrives asynchronously; success is handled under
				// MSG_DELETE_FRIENDLY_SUCCEED.
				FriendlyComponent.defaultComponent().deleteFriendly(friendly, mHandler);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationUtils.cancelNotification(NotificationUtils.ID_XMPP_CHAT_NOTIFY);
		mListView.onResume();
	}

	@Override
	protected AppHandler getAppHandler() {
		// Receives results from the user, friend and IM components, each of which is given
		// mHandler.
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_USER_DETAIL_SUCCEED:
					VelremexUser user = (VelremexUser) msg.obj;
					setTitleText(user.getNickname() != null ? user.getNickname() : String.valueOf(user.getNumberid()));
					break;
				case IMessageDefine.MSG_DELETE_FRIENDLY_SUCCEED:
					// Carries the removed id as _fid, then drops the stored session before closing
					// the screen.
					Intent intent = new Intent(ACTION_REFRESH_MY_FRIEND);
					intent.putExtra("_fid", friendlyId);
					sendBroadcast(intent);
					MessageDao.defaultDao().removeSession(friendlyId);
					finishWithAnim();
					AppActivityManager.finishAllActivity();
					break;
				// This message code makes the list redraw its message statuses.
				case 150929408:
					mListView.notifyStatusChange();
					break;
				case IMessageDefine.MSG_MODIFY_FRIENDLY_SUCCEED:
					sendBroadcast(new Intent(ACTION_REFRESH_MY_FRIEND));
					showToastText("修改成功");
					// title is only set after a non-empty remark was submitted.
					if (title != null) {
						setTitleText(title);
					}
					break;
				case IMessageDefine.MSG_MODIFY_FRIENDLY_FAILED:
					showToastText("修改失败");
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReveiver);
		// Resetting the id makes any later send call skip its work.
		friendlyId = -1;
		_instance = null;
		VelremexPlayer.stopAll();
	}

	@Override
	public void sendVoice(File voice, int duration) {
		if (friendlyId > 0) {
			XMPPMessage msg = IMProxyImpl.defaultComponent().sendVoiceToFriendly(friendlyId, voice, duration, mHandler);
			// A null result is not inserted, so nothing appears in the list for it.
			if (msg != null) {
				mListView.insertMessage(msg);
			}
		}
	}

	@Override
	public void sendImages(List<ImageBean> list) {
		if (friendlyId > 0) {
			// Each image is sent as its own message and appended in list order.
			for (ImageBean bean : list) {
				XMPPMessage msg = IMProxyImpl.defaultComponent().sendImageToFriendly(friendlyId, bean, mHandler);
				if (msg != null) {
					mListView.insertMessage(msg);
				}
			}
		}
	}

	@Override
	public void sendText(String text) {
		if (friendlyId > 0) {
			XMPPMessage msg = IMProxyImpl.defaultComponent().sendTextToFriendly(friendlyId, text, mHandler);
			if (msg != null) {
				mListView.insertMessage(msg);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key marks the chat read just like the top-bar back button, then
			// default handling continues.
			MessageDao.defaultDao().markMessageReaded(friendlyId);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppInputActivity.REQUEST_CODE_INPUT && resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("_key_input_value");
			// An empty remark is ignored: no request is sent and the title stays as it is.
			if (!StringUtils.isEmpty(value)) {
				title = value;
				FriendlyComponent.defaultComponent().modifyNickname(friendly, value, mHandler);
			}
		}
	}
}
