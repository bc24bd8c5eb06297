/*
 * Shows one stored system message (a friend request, group invite or application, or journey
 * invite or application) and lets the user accept, refuse or open the related profile or journey.
 * onCreate loads the message from the local message store by id and fills the static text. It then
 * starts a background lookup whose result lands in the shared fields vcard, group or journey and
 * is signalled to the handler, which calls webContent to fill the profile area. Taps on agree or
 * refuse send the matching group or friend operation, mark the message read through makeRead and
 * close the screen.
 */
package com.velremex.android.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ApplicationContext;
import com.velremex.android.GlobalConstants;
import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.DataQueryCallback;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMGroupApi;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.journey.JourneyActivity_Describe_Manager;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 系统消息详情
 * 
 */
public final class Message_System_Detail extends ParentActivity {
	/**
	 * Opened from the system message list with the message id, sender account and message type.
	 * The type string picks every branch below by equals, so an unrecognised type ends in handler
	 * code MSG_DETAIL_QUERY_FAILED.
	 */
	private TextView txtNickname, txtContent, txtTime;
	private TextView txtAge, txtDistance, txtTitle;
	private ImageView mSex;
	private RecyclingImageView imgPhoto;
	private String userId, type;
	private IMVelremexApi im;
	private Long messageId;
	private XMPPMessage message;
	private VelremexUser vcard;
	private VelremexGroup group;
	private Journey journey;
	private Button btnLook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_system_detail);
		type = findString(GlobalConstants.INTENT_TYPE);
		userId = findString(GlobalConstants.INTENT_PERSON_ACCOUNT);
		messageId = findLong(GlobalConstants.INTENT_MESSAGE_ID);

		// Clears every notification the app has posted, not only the one for this message.
		NotificationUtils.cancelAllNotifications(this);
		// This IM handle is captured once and is what the agree and refuse paths check, so a
		// screen opened while logged out keeps answering with the network error toast.
		im = VelremexServiceImpl.getVelremexService().getIMVelremexApi();

		// A negative id is rejected before any database read is attempted.
		if (messageId < 0) {
			showText("消息错误");
			finish();
			return;
		}

		// The message comes from the local store, not the server; a null result means it is not
		// stored locally.
		message = IMMessageDao.defaultMessageDao().getMessage(messageId);
		if (message == null) {
			showText("消息获取失败");
			finish();
			return;
		}

		// Order matters: setView binds the views that fillContent writes to, and querySystemDetail
		// comes last so the views exist before the async result reaches webContent.
		setView();
		fillContent();
		querySystemDetail();

	}

	/**
	 * Runs the lookup on a new thread with a task bound to mHandler; the codes posted here are the
	 * ones doMessage in getHandler dispatches on.
	 */
	private void querySystemDetail() {
		SyncTaskExecutor.executeTaskInNewThread(new NetworkSyncTask(mHandler) {

			@Override
			public void dispose() {
				// Takes a fresh IM handle from the service factory rather than the one stored in
				// onCreate.
				IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();

				if (im == null) {
					showText("正在登录聊天服务器...");
				} else {
					IMGroupApi go = im.getGroupOperations();
					if (GlobalConstants.TYPE_SYSTEM_PERSON.equals(type)) {

						// The shared field is assigned before code MSG_DETAIL_QUERY_SUCCEED is posted, so webContent
						// sees the new value. A null result posts nothing.
						vcard = UserComponent.defaultComponent().queryVelremexUserDetail(message.getFromid());
						if (vcard != null)
							mHandler.sendEmptyMessage(IMessageDefine.MSG_DETAIL_QUERY_SUCCEED);

					} else if (GlobalConstants.TYPE_SYSTEM_GROUP_INVITING.equals(type)) {
						// Only a VelremexGroup result posts MSG_DETAIL_QUERY_SUCCEED; any other callback object is
						// ignored.
						go.queryGroupfileBySync(message.getFromid(), new DataQueryCallback() {

							@Override
							public void callback(int code, Object obj) {
								if (obj instanceof VelremexGroup) {
									group = (VelremexGroup) obj;
									if (group != null)
										mHandler.sendEmptyMessage(IMessageDefine.MSG_DETAIL_QUERY_SUCCEED);
								}
							}
						});
					} else if (GlobalConstants.TYPE_SYSTEM_GROUP_APLLYING.equals(type)) {
						// Group applications show the applicant, who is the sub-sender, while the
						// group itself is the sender.
						vcard = UserComponent.defaultComponent().queryVelremexUserDetail(message.getSubfromid());
						if (vcard != null)
							mHandler.sendEmptyMessage(IMessageDefine.MSG_DETAIL_QUERY_SUCCEED);
					} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING.equals(type)) {
						// The handler is passed in, so the journey result reaches the UI through
						// MSG_JOURNEY_QUERY_SUCCEED and not through a field set here.
						JourneyComponent.defaultComponent().queryJourneyByGroupname(message.getFromid(), mHandler);
					} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYING.equals(type)) {
						// Journey applications start two queries. The journey arrives as code MSG_JOURNEY_QUERY_SUCCEED
						// and the user as MSG_DETAIL_QUERY_SUCCEED, so webContent can run twice, in either order.
						JourneyComponent.defaultComponent().queryJourneyByGroupname(message.getFromid(), mHandler);
						vcard = UserComponent.defaultComponent().queryVelremexUserDetail(message.getSubfromid());
						if (vcard != null)
							mHandler.sendEmptyMessage(IMessageDefine.MSG_DETAIL_QUERY_SUCCEED);
					} else {
						mHandler.sendEmptyMessage(IMessageDefine.MSG_DETAIL_QUERY_FAILED);
					}

				}

			}
		});

	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				// MSG_JOURNEY_QUERY_SUCCEED carries the Journey in obj. MSG_DETAIL_QUERY_SUCCEED means vcard or group was filled by the
				// worker. MSG_DETAIL_QUERY_FAILED means there is nothing to show. Any other code is treated as a
				// failed lookup.
				if (msg.what == IMessageDefine.MSG_JOURNEY_QUERY_SUCCEED) {
					journey = (Journey) msg.obj;
					webContent();
				} else if (msg.what == IMessageDefine.MSG_DETAIL_QUERY_SUCCEED) {
					webContent();
				} else if (msg.what == IMessageDefine.MSG_DETAIL_QUERY_FAILED) {
					// Passing 0 marks the message read and broadcasts the refresh, but does not
					// show the success toast.
					makeRead(0);
					finish();
				} else {
					Log.e("Message_System_Detail", " 查询失败");
					showText("获取资料意外失败");

				}
			}
		};
	}

	/**
	 * Extras are keyed by plain strings, so these keys must match what the journey screen reads
	 * from its intent.
	 */
	private void switchJourneyActivity(Journey journey) {
		Intent intent = new Intent();
		intent.putExtra("_id_for_Journey", journey.getId());
		intent.putExtra("_key_obj", journey);
		intent.putExtra("_key_activity_mode", 3);
		intent.putExtra("_key_on_clicke_icon", 1);
		intent.setClass(this, JourneyActivity_Describe_Manager.class);
		startActivity(intent);
	}

	private void setView() {

		txtTitle = (TextView) findViewById(R.id.head_top_bar_title);
		txtNickname = (TextView) findViewById(R.id.activity_friends_system_detail_name);
		txtAge = (TextView) findViewById(R.id.activity_friends_system_detail_age);
		mSex = (ImageView) findViewById(R.id.activity_friends_system_detail_sex);
		txtDistance = (TextView) findViewById(R.id.activity_friends_system_detail_distance);
		txtContent = (TextView) findViewById(R.id.activity_friends_system_detail_content);
		txtTime = (TextView) findViewById(R.id.activity_friends_system_detail_time);
		btnLook = (Button) findViewById(R.id.activity_friends_system_detail_look);
		imgPhoto = (RecyclingImageView) findViewById(R.id.activity_friends_system_detail_photo);
		setTitleText("系统消息");
		enableLeftButtonText();
		enableLeftButtonText();
		disableRightButton();

	}

	/**
	 * Fills only what the stored message holds: the parsed body, the received time, the title and
	 * the button label. A group invite sets no button text or visibility, so the button keeps its
	 * layout state and lookDetail has no branch for it.
	 */
	private void fillContent() {
		txtContent.setText(MessageParser.parse(message.getBody()).getBody());
		txtTime.setText(VelremexUtils.getShortTime(message.getReceivedtime()));
		if (GlobalConstants.TYPE_SYSTEM_PERSON.equals(type)) {
			btnLook.setText("查看资料");
			btnLook.setVisibility(View.VISIBLE);
			txtTitle.setText("添加好友");
		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_INVITING.equals(type)) {
			txtTitle.setText("群组邀请");

		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_APLLYING.equals(type)) {
			txtTitle.setText("群组申请");
			btnLook.setText("查看资料");
			btnLook.setVisibility(View.VISIBLE);
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING.equals(type)) {
			btnLook.setText("查看行程");
			btnLook.setVisibility(View.VISIBLE);
			txtTitle.setText("行程邀请");
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYING.equals(type)) {
			btnLook.setText("查看资料");
			btnLook.setVisibility(View.VISIBLE);
			txtTitle.setText("行程申请");
		}
	}

	/**
	 * Fills the profile area from whichever of vcard, group or journey the type selects; only the
	 * person case also shows a distance from the cached device location.
	 */
	private void webContent() {

		if (GlobalConstants.TYPE_SYSTEM_PERSON.equals(type)) {
			txtNickname.setText(vcard.getNickname());
			getPhoto(vcard.getIcon(), imgPhoto);

			String sex = vcard.getSex();
			// Only the string "1" picks the boy icon; any other value, null included, picks the
			// girl icon.
			if ("1".equals(sex)) {
				mSex.setImageResource(R.drawable.boy_group);
			} else {
				mSex.setImageResource(R.drawable.girl_group);

			}
			// A null age shows an empty string rather than "null".
			txtAge.setText(vcard.getAge() != null ? String.valueOf(vcard.getAge()) : "");
			txtDistance.setText(VelremexUtils.getDistance(vcard.getLat(), vcard.getLot(),
					ApplicationContext.latitude, ApplicationContext.longitude));

		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_INVITING.equals(type)) {

			txtNickname.setText(group.getNaturalname());
			getPhoto(group.getIcon(), imgPhoto);

		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_APLLYING.equals(type)) {
			txtNickname.setText(vcard.getNickname());

			String sex = vcard.getSex();
			if ("1".equals(sex)) {
				mSex.setImageResource(R.drawable.boy_group);
			} else {
				mSex.setImageResource(R.drawable.girl_group);
			}

			txtAge.setText(vcard.getAge() != null ? String.valueOf(vcard.getAge()) : "");
			getPhoto(vcard.getIcon(), imgPhoto);

		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING.equals(type)) {
			txtNickname.setText(journey.getTitle());
			getPhoto(journey.getIcon(), imgPhoto);
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYING.equals(type) && vcard != null) {
			txtNickname.setText(vcard.getNickname());
			String sex = vcard.getSex();
			if ("1".equals(sex)) {
				mSex.setImageResource(R.drawable.boy_group);
			} else {
				mSex.setImageResource(R.drawable.girl_group);
			}
			txtAge.setText(vcard.getAge() != null ? String.valueOf(vcard.getAge()) : "");
			getPhoto(vcard.getIcon(), imgPhoto);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_friends_system_detail_look:
			lookDetail();
			break;
		case R.id.activity_friends_system_detail_agree:
			// finish runs whether or not the operation inside agree succeeded; the toast appears
			// only when no IM handle was captured in onCreate.
			if (im != null) {
				agree();
				finish();
			} else {
				showText("网络错误");
			}

			break;
		case R.id.activity_friends_system_detail_refuse:
			if (im != null) {
				refuse();
				finish();
			} else {
				showText("网络错误");
			}
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void lookDetail() {
		if (GlobalConstants.TYPE_SYSTEM_PERSON.equals(type)) {
			// Uses the account taken from the intent, while the application branches use the
			// username of the queried profile, so they do nothing until that profile has loaded.
			switchPersonInfo(userId);
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING.equals(type)) {
			if (journey != null)
				switchJourneyActivity(journey);

		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_APLLYING.equals(type)) {
			if (vcard != null) {
				switchPersonInfo(vcard.getUsername());
			}
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYING.equals(type)) {
			if (vcard != null) {
				switchPersonInfo(vcard.getUsername());
			}

		}
	}

	private void switchPersonInfo(String username) {
		Intent intent = new Intent();
		intent.putExtra("_key_account", username);
		intent.setClass(getApplicationContext(), JourneyActivity_Person_Info.class);
		startActivity(intent);
	}

	/**
	 * A positive what adds the success toast. The read update and the broadcast happen only when
	 * the service gives an IM handle; otherwise nothing happens.
	 */
	private void makeRead(int what) {
		IMVelremexApi api = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		if (api != null) {
			api.getMessageOperations().updateMessageToRead(messageId);
			sendBroadcast(new Intent("action_recevice_system_message"));
			if (what > 0) {
				showText(R.string.handle_success);
			}
		}
	}

	/**
	 * Invites are refused with the sender id alone, while applications also pass the applicant as
	 * sub-sender.
	 */
	private void refuse() {
		if (GlobalConstants.TYPE_SYSTEM_PERSON.equals(type)) {
			refuseAdd();
		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_INVITING.equals(type)) {
			// 群主收到的拒绝
			if (im != null) {
				im.getGroupOperations().refuse(message.getFromid());
				makeRead(1);
			}
		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_APLLYING.equals(type)) {
			// 群主拒绝申请人
			if (im != null) {
				im.getGroupOperations().refuse(message.getFromid(), message.getSubfromid());
				makeRead(1);
			}
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING.equals(type)) {
			// 群成员拒绝邀请
			if (im != null) {
				im.getGroupOperations().refuse(message.getFromid());
				makeRead(1);
			}
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYING.equals(type)) {
			// 群主拒绝申请
			if (im != null) {
				im.getGroupOperations().refuse(message.getFromid(), message.getSubfromid());
				makeRead(1);
			}
		}
	}

	private void agree() {

		if (GlobalConstants.TYPE_SYSTEM_PERSON.equals(type)) {
			agreeAdd();
		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_INVITING.equals(type)) {
			// 群组中受邀
			agreeJoinGroup();
		} else if (GlobalConstants.TYPE_SYSTEM_GROUP_APLLYING.equals(type)) {
			// 群主同意的申请
			agreeApllying();
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_INVITING.equals(type)) {
			// 接受邀请
			agreeJoinJourney();
		} else if (GlobalConstants.TYPE_SYSTEM_JOURNEY_APLLYING.equals(type)) {
			// 群主同意申请
			agreeApllying();
		}

	}

	private void agreeApllying() {
		if (im != null) {
			// The group id is built from the sender id by JIDUtils.
			String groupid = JIDUtils.genGroupId(message.getFromid());
			String applicant = message.getSubfromid();
			// Group applications never set journey, so null is passed. For journey applications it
			// depends on whether code MSG_JOURNEY_QUERY_SUCCEED arrived before the tap.
			if (journey == null) {
				im.getGroupOperations().agree(null, groupid, applicant);
			} else {
				im.getGroupOperations().agree(journey.getId(), groupid, applicant);
			}
			makeRead(1);
		}

	}

	private void agreeJoinGroup() {
		if (im != null) {
			// The packet id parsed from the stored body is sent back with the accepted group so
			// the reply can refer to the invite.
			String msgid = MessageParser.parse(message.getBody()).getPacketID();
			im.getGroupOperations().agree(group, msgid);
			makeRead(1);
		}
	}

	private void agreeJoinJourney() {
		if (im != null) {
			String msgid = MessageParser.parse(message.getBody()).getPacketID();
			// The reload broadcast goes out only when agree returns true, but the message is
			// marked read either way.
			if (im.getGroupOperations().agree(journey, msgid))
				sendBroadcast(new Intent("action_reload_person_journey"));

			makeRead(1);
		}
	}

	private void refuseAdd() {
		if (im != null) {
			im.getFriendlyOperations().refuse(userId);
			makeRead(1);
		}
	}

	private void agreeAdd() {
		if (im != null) {
			im.getFriendlyOperations().agree(userId);
			// The friend list reload is broadcast without checking the result of agree.
			sendBroadcast(new Intent("action_reload_friend_list"));
			makeRead(1);
		}
	}

	/**
	 * Converts the icon key to a URL and hands it to the inherited downloader with the gravatar
	 * drawable as placeholder; the URL also serves as the cache key.
	 */
	private void getPhoto(String key, RecyclingImageView image) {
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, image, R.drawable.gravatar, url, VelremexUtils.callback, true);
	}

}
