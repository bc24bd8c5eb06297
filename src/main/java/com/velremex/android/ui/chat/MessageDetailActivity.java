/*
 * Shows one chat message that the caller placed in MemoryUtil and lets the user accept or refuse
 * it when it is a pending request. onCreate fills the views, decides whether the agree and refuse
 * buttons show, and registers a receiver that hides them when the message's status changes
 * elsewhere. The button clicks call a group or friend component chosen by the message's stype, and
 * each component reports back through the handler from getAppHandler. On success the handler
 * stores the chosen status in MessageDao and closes the screen; onDestroy removes the shared
 * message and unregisters the receiver.
 */
package com.velremex.android.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppContext;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageApi;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPReadStatus;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.android.ui.my.GroupDetailActivity;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.Journey;
import com.velremex.component.FriendlyComponent;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 消息详情
 * 
 */
@InjectLayout(layout = R.layout.ac_message_detail_layout)
public final class MessageDetailActivity extends AppFlowActivity {

	/**
	 * Key under which the caller must store the XMPPMessage in MemoryUtil before starting this
	 * activity; onDestroy removes it again.
	 */
	public static final String KEY_MESSAGE_OBJECT = "_key_message_object";
	@InjectView(id = R.id.item_friends_photo)
	private RecyclingImageView icon;
	@InjectView(id = R.id.item_friends_subject)
	private TextView subject;
	@InjectView(id = R.id.item_friends_content)
	private TextView content;
	@InjectView(id = R.id.item_friends_time)
	private TextView time;
	@InjectView(id = R.id.bnt_agree, onClick = "this")
	private Button bntAgree;
	@InjectView(id = R.id.bnt_refuse, onClick = "this")
	private Button bntRefuse;
	private XMPPMessage message;
	/**
	 * Stays "-1" when no message is found, so none of the "0", "1" or "2" branches in the click
	 * handlers ever match.
	 */
	private String mType = "-1";
	private BroadcastReceiver mReveiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		this.enableLeftButton();
		this.setTitleText("消息详情");
		this.disableRightButton();
		this.message = (XMPPMessage) MemoryUtil.findObject(KEY_MESSAGE_OBJECT);
		mType = message != null ? message.getStype() : "-1";
		// With no message the buttons are hidden and no icon listener or receiver is set up, so
		// mReveiver stays null.
		if (message == null) {
			this.bntAgree.setVisibility(View.INVISIBLE);
			this.bntRefuse.setVisibility(View.INVISIBLE);
		} else {
			mDownloader.downloadBitmap(message.getSenderIcon(), icon, R.drawable.ic_def_image_bg,
					ImageUtils.getBigIconOption());
			if (!StringUtils.isEmpty(message.getSenderName())) {
				subject.setText(message.getSenderName());
			} else {
				// Falls back to the numeric sender when the name is empty, so the subject is never
				// left blank.
				subject.setText(String.valueOf(message.getSender()));
			}
			content.setText(message.getContent());
			time.setText(DateUtils.toDateString(message.getSendTime(), ("HH:mm")));
			mHandler.setMessageText("正在处理...");
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For type "1" a positive journey id opens the journey screen and otherwise
					// the group screen with the sender as group id; types "0" and "2" open the
					// sender's friend profile; any other type does nothing.
					if (mType.equals("1")) {
						if (message.getJnyid() > 0) {
							Journey journey = new Journey();
							journey.setId(message.getJnyid());
							Intent intent = new Intent();
							intent.setClass(MessageDetailActivity.this, JourneyDetailActivity.class);
							// The journey is handed over through MemoryUtil rather than the
							// intent, so the target screen reads it under "_key_journey_obj".
							MemoryUtil.putObject("_key_journey_obj", journey);
							AppActivityManager.startActivityWithAnim(MessageDetailActivity.this,
									intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(MessageDetailActivity.this, GroupDetailActivity.class);
							intent.putExtra("_key_group_id",
									message.getSender());
							intent.putExtra("_key_group_from", 10);
							AppActivityManager.startActivityWithAnim(MessageDetailActivity.this,
									intent);
						}

					} else if (mType.equals("0") || mType.equals("2")) {
						Intent intent = new Intent();
						intent.setClass(MessageDetailActivity.this, FriendlyInfoActivity.class);
						intent.putExtra("_key_friendly_account",
								message.getSender());
						intent.putExtra("_key_friendly_from", 1);
						AppActivityManager.startActivityWithAnim(MessageDetailActivity.this,
								intent);
					}
				}
			});
			// A message already marked read keeps both buttons hidden and skips the detail query.
			if (message.getReadStatus() == XMPPReadStatus.READED.getStatus()) {
				bntAgree.setVisibility(View.INVISIBLE);
				bntRefuse.setVisibility(View.INVISIBLE);
			} else {
				if (message.getSstatus().equals("0")) {
					// Only an sstatus of "0" asks the server for details; the reply is delivered
					// to mHandler.
					MessageApi.defaultApi().queryMessageDetail(message, mHandler);
				}
				// Buttons appear only for the three request types handled in onClick; for example,
				// type "3" would show the message with no buttons.
				if (mType.equals("0") || mType.equals("1") || mType.equals("2")) {
					bntAgree.setVisibility(View.VISIBLE);
					bntRefuse.setVisibility(View.VISIBLE);
				} else {
					bntAgree.setVisibility(View.INVISIBLE);
					bntRefuse.setVisibility(View.INVISIBLE);
				}
			}
			mReveiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Only the status-change action is acted on; a missing "_msgid" defaults to -1
					// and is ignored by the positive check.
					if (intent.getAction().equals("action_message_status_change")) {
						int msgid = intent.getIntExtra("_msgid", -1);
						if((msgid > 0)&&(message.getSid() == msgid)){
							bntAgree.setVisibility(View.INVISIBLE);
							bntRefuse.setVisibility(View.INVISIBLE);
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_message_status_change");
			VelremexUtils.registerAppReceiver(this, mReveiver, filter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes this screen when MainActivity is running and opens the main activity
		// otherwise; it returns false, and super.onKeyDown is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainActivity.isRunning())
				finishWithAnim();
			else
				AppActivityManager.switchMainActivity(this, true);
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title-bar left button follows the same route as the back key.
		case R.id.head_top_bar_left:
			if (MainActivity.isRunning())
				finishWithAnim();
			else
				AppActivityManager.switchMainActivity(this, true);
			break;
		case R.id.bnt_agree:
			if (message != null) {
				// "3" marks acceptance and "4" refusal; the handler later stores this value and
				// checks for "3" to decide whether to broadcast. The components receive 1 for
				// agree and 2 for refuse.
				message.setSdoneStatus("3");
				if (mType.equals("0")) {
					GroupComponent.defaultComponent().doJoinGroup(message.getSender(),
							message.getGroupid(), 1, mHandler);
				} else if (mType.equals("1")) {
					// Accepting a type "1" message also joins the sender's group through the IM
					// proxy before the server call is sent.
					IMProxyImpl.defaultComponent().joinGroup(message.getSender());
					GroupComponent.defaultComponent().doInviteJoinGroup(message.getSid(),
							message.getSender(), 1, mHandler);
				} else if (mType.equals("2")) {
					FriendlyComponent.defaultComponent().doAddFriendly(message.getSender(), 1,
							mHandler);
				}
			}
			break;
		case R.id.bnt_refuse:
			if (message != null) {
				message.setSdoneStatus("4");
				if (mType.equals("0")) {
					GroupComponent.defaultComponent().doJoinGroup(message.getSender(),
							message.getGroupid(), 2, mHandler);
				} else if (mType.equals("1")) {
					GroupComponent.defaultComponent().doInviteJoinGroup(message.getSid(),
							message.getSender(), 2, mHandler);
				} else if (mType.equals("2")) {
					FriendlyComponent.defaultComponent().doAddFriendly(message.getSender(), 2,
							mHandler);
				}
			}
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		// All three success codes share one path, and all three failure codes only show a toast,
		// so a failed request leaves the screen open for another try.
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_DO_FRIENDLY_STATUS_SUCCEED:
				case IMessageDefine.MSG_DO_JOIN_GROUP_SUCCEED:
				case IMessageDefine.MSG_DO_INVITE_GROUP_SUCCEED:
					showShortToast("处理成功");
					// Only an accepted type "1" message sends "action_member_reject_change" with
					// the sender as "groupid" and operate 4.
					if (mType.equals("1")) {
						if (message.getSdoneStatus().equals("3")) {
							Intent intent = new Intent("action_member_reject_change");
							intent.putExtra("groupid", message.getSender());
							intent.putExtra("operate", 4);
							AppContext.getInstance().sendAction(intent);
						}
					}
					// The message's done status is written by guid as its read status, so it opens
					// as read the next time and its buttons stay hidden.
					MessageDao.defaultDao().updateMessageReadStatus(message.getGuid(),
							message.getSdoneStatus());
					finishWithAnim();
					break;
				case IMessageDefine.MSG_DO_FRIENDLY_STATUS_FAILED:
				case IMessageDefine.MSG_DO_JOIN_GROUP_FAILED:
				case IMessageDefine.MSG_DO_INVITE_GROUP_FAILED:
					showShortToast("处理失败");
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the shared object stops a later screen from reading this stale message.
		MemoryUtil.remove(MessageDetailActivity.KEY_MESSAGE_OBJECT);
		// the receiver is only registered when a message was found
		if (mReveiver != null) {
			unregisterReceiver(mReveiver);
		}
	}

}
