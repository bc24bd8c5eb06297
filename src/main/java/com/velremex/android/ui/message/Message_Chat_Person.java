/*
 * Shows a one-to-one chat with one friend: it resolves the friend from an account extra or a
 * shared object, titles the screen, loads the conversation into a PersonChatListView and appends
 * incoming messages delivered by broadcast. Text, location, gallery images and camera shots go out
 * through the IM message operations, whose results come back as handler messages that add, finish
 * or remove list entries. The "more" panel and the emoticon panel share two flags and are kept so
 * that at most one is open. Teardown unregisters the receiver, marks the chat read and clears the
 * static withId.
 */
package com.velremex.android.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velremex.android.ApplicationContext;
import com.velremex.android.GlobalConstants;
import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_FriendMenu;
import com.velremex.android.widget.PersonChatListView;

import java.io.File;
import java.io.Serializable;

/**
 * 私聊消息界面
 * 
 */
public final class Message_Chat_Person extends ParentActivity {

	static final int VCARD_FAILED = 563;
	static final int VCARD_SUCCESS = 569;

	/**
	 * Holds the open chat's account: set in onCreate once the friend is resolved and reset to null
	 * in onDestroy.
	 */
	public static String withId;

	/**
	 * The chat partner; null only if onCreate finished early, in which case no other member is
	 * reached through the UI.
	 */
	private Friendly friend;
	private String userId;

	private Button btnMenu, btnEmotion, btnCard, btnPhoto, btnShoot, btnSent,
			btnPosition;
	private EditText editText;
	/**
	 * Mirror the visibility of layoutMenu and layoutEmotion; openMenu and openEmotion each close
	 * the other panel first, so both are never true together.
	 */
	private boolean menuOn = false, emotionOn = false;
	private LinearLayout layoutMenu, layoutEmotion;
	private PersonChatListView mList;

	/**
	 * Scratch reference to the EditText's buffer, refreshed before every insert or delete.
	 */
	private Editable editable;

	private BroadcastReceiver receiver;

	private Dialog_FriendMenu personMenu;

	/**
	 * Target file for the camera app; it must survive until onActivityResult, so it is also
	 * written to and read back from the saved instance state under "_path".
	 */
	private File photoFile;

	/**
	 * The view must be built before the friend lookup, because the lookup already calls
	 * mList.setPhotoKey, and mList.setUsername must precede mList.onReload so the history load
	 * knows whose chat to read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_chat_person);

		mDownloader.onCancelTask();
		setView();

		// Clears the private-chat notification, since the user is now looking at the chat.
		NotificationUtils.cancelNotification(this, NotificationUtils.ID_CHAT_PERSON);

		// An account name in the intent wins and is looked up in the local friends table;
		// otherwise a Friendly object stored under "_key_friend_obj" is used.
		String username = findString(GlobalConstants.INTENT_PERSON_ACCOUNT);
		if (!StringUtils.isEmpty(username)) {
			friend = IMFriendsDao.defaultFriendsDao().queryFriendlyDetail(
					username);
		} else {
			friend = (Friendly) CommonObject.findObject("_key_friend_obj");
		}

		// Without a friend there is no account to chat with, so the screen closes; receiver and
		// userId stay null, which onDestroy checks for.
		if (friend == null) {
			showText("参数错误");
			finish();
			return;
		}

		userId = friend.getUsername();
		// Title priority is remark, then nickname, then user name, then the raw userId; e.g. an
		// empty remark with nickname "Li" gives the title "Li".
		String name = null;
		if (!StringUtils.isEmpty(friend.getRemark())) {
			name = friend.getRemark();
		}

		VelremexUser user = friend.getVelremexUser();
		if (user != null) {
			// With a cached user the avatar key is set at once; otherwise the else branch fetches
			// it.
			mList.setPhotoKey(user.getIcon());
			if (StringUtils.isEmpty(name)) {
				if (StringUtils.isEmpty(user.getNickname())) {
					name = user.getUsername();
				} else {
					name = user.getNickname();
				}
			}
		} else {
			name = userId;
			// The reply arrives on mHandler; case MSG_USERINFO_QUERY_SUCCEED sets the photo key and attaches the user to
			// friend, case MSG_USERINFO_QUERY_FAILED only shows an error, so the title keeps the userId.
			UserComponent.defaultComponent().queryUserDetail(userId, mHandler);
		}

		setTitleText(name);
		withId = userId;
		mList.setUsername(userId);

		// onReceive acts only on "action_recevice_pserson_message" and only when the extra
		// "key_xmpp_message_bean" is an XMPPMessage, which is appended to the list.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notify_requery_user");
		filter.addAction("action_recevice_pserson_message");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				if (action.equals("action_recevice_pserson_message")) {
					if (bundle != null) {
						Serializable se = bundle
								.getSerializable("key_xmpp_message_bean");
						if (se instanceof XMPPMessage) {
							mList.insertNewMessage((XMPPMessage) se);
						}
					}
				}
			}
		};
		// Registered through the app helper; onDestroy unregisters it with unregisterReceiver.
		VelremexUtils.registerAppReceiver(this, receiver, filter);

		// Loads the stored conversation for the username set just above.
		mList.onReload();
	}

	/**
	 * 布局
	 */
	private void setView() {
		// Shows the text back button and the "more" image button in the title bar; their clicks
		// arrive in onClick as head_top_bar_left and head_top_bar_right.
		enableLeftButtonText();
		enableRightButtonImage(R.drawable.btn_more);

		btnMenu = (Button) findViewById(R.id.chatblock_btnmenu);
		btnSent = (Button) findViewById(R.id.chatblock_btnsent);
		editText = (EditText) findViewById(R.id.chatblock_edit);
		mList = (PersonChatListView) findViewById(R.id.activity_message_chat_person_listview);

		layoutMenu = (LinearLayout) findViewById(R.id.chatblock_laymenu);

		layoutEmotion = (LinearLayout) findViewById(R.id.chatblock_layoutemotion);
		btnEmotion = (Button) findViewById(R.id.chatblock_expression);

		btnCard = (Button) findViewById(R.id.chatblock_btncard);
		btnPhoto = (Button) findViewById(R.id.chatblock_btnphoto);
		btnPosition = (Button) findViewById(R.id.chatblock_btnposition);
		btnShoot = (Button) findViewById(R.id.chatblock_btnshoot);

		// All controls share this activity's onClick, which routes by view id.
		editText.setOnClickListener(this);
		btnSent.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnEmotion.setOnClickListener(this);
		btnCard.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnPosition.setOnClickListener(this);
		btnShoot.setOnClickListener(this);

		// Gaining focus hides whichever panel is open so the keyboard does not sit beside it.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (menuOn) {
						closeMenu();
					}
				}

				if (hasFocus) {
					if (emotionOn) {
						closeEmotion();
					}
				}

			}
		});
	}

	/**
	 * 插入表情
	 */
	private void addExp(String str) {
		// Inserts the token at the cursor: with "abcdef" and the cursor at 3, "/OK" gives
		// "abc/OKdef".
		editable = editText.getText();
		int mIndex = editText.getSelectionStart();
		editable.insert(mIndex, str);
	}

	/**
	 * 删除文字
	 */
	private void deleteWord() {
		// Removes only the single character before the cursor, so an inserted token such as "/OK"
		// takes three presses to erase; at position 0 nothing happens.
		int mIndex = editText.getSelectionStart();
		if (mIndex > 0) {
			editable = editText.getText();
			editable.delete(mIndex - 1, mIndex);
		}
	}

	/**
	 * 点击表情按钮
	 */
	private void tabEmotionMenu() {
		// Toggles the emoticon panel and always hides the soft keyboard, whether the panel opened
		// or closed.
		if (emotionOn) {
			closeEmotion();
		} else {
			openEmotion();
		}
		closeKeyboard();
	}

	/**
	 * 打开表情
	 */
	private void openEmotion() {
		// Opening closes the "more" panel so the two panels never overlap.
		layoutEmotion.setVisibility(View.VISIBLE);
		btnEmotion.setBackgroundResource(R.drawable.expression_pressed);
		if (menuOn) {
			closeMenu();
		}
		emotionOn = true;
	}

	/**
	 * 关闭表情
	 */
	private void closeEmotion() {
		layoutEmotion.setVisibility(View.GONE);
		btnEmotion.setBackgroundResource(R.drawable.expression);
		emotionOn = false;
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Photos go to velremex/image/chat under external storage; the directory is created on
		// first use.
		File path = new File(Environment.getExternalStorageDirectory()
				+ "/velremex/image/chat/");
		if (!path.exists()) {
			path.mkdirs();
		}

		// The file name comes from VelremexUtils.getImgFrontName plus ".jpg", and the path is kept
		// in photoFile so onActivityResult can send the same file.
		photoFile = new File(path, VelremexUtils.getImgFrontName() + ".jpg");

		if (photoFile == null) {
			showText(R.string.no_sdcard);
		} else {

			Uri origUri = Uri.fromFile(photoFile);
			ImageManager.takePicture(this, origUri);
		}
	}

	/**
	 * 发送位置
	 */
	private void sentPosotion() {
		// Sends the stored address as plain text, so an empty address ends in sendWord's "nothing
		// entered" prompt.
		sendWord(ApplicationContext.address);
	}

	/**
	 * 从相册选取图像
	 */
	private void takePicture() {
		// Opens any app that can return an image; the chosen Uri comes back in onActivityResult.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// RESULT_CODE_SELECT_IMAGE must match its case in onActivityResult.
		startActivityForResult(intent, ImageManager.RESULT_CODE_SELECT_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera branch needs RESULT_OK and a remembered photoFile; the gallery branch only
		// needs a non-null result Intent, whose Uri is resolved to a path in getPicture.
		switch (requestCode) {

		// camera shot
		case ImageManager.RESULT_CODE_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (photoFile != null) {
					sendImg(photoFile.getAbsolutePath());
				} else {
					showText("文件保存失败");
				}
			}
			break;

		// picked from gallery
		case ImageManager.RESULT_CODE_SELECT_IMAGE:
			if (data != null) {
				Uri selectedImageUri = data.getData();
				getPicture(selectedImageUri);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 从相册取图像后的图片
	 */
	private void getPicture(Uri selectedImageUri) {
		// Resolves the content Uri to a file path through the media store.
		String str = VelremexUtils.getAbsoluteImagePath(this, selectedImageUri);
		// A Uri that cannot be mapped to a file path is reported and not sent.
		if (str == null) {
			showText("图片发送失败");
			return;
		}
		sendImg(str);
	}

	/**
	 * 发送文字
	 */
	private void sendWord(String word) {
		// Empty or null text is refused before the connection is consulted.
		if (TextUtils.isEmpty(word)) {
			showText("未输入！");
			return;
		}
		// A null API means the IM connection is down; the text stays in the box so it can be
		// resent.
		IMVelremexApi api = mService.getIMVelremexApi();
		if (api == null) {
			showText(R.string.message_im_disconnect);
		} else {
			// The box is cleared once the send is handed off; the outcome arrives as IM_MSG_SEND_XMPP_MESSAGE_SUCCEED or
			// IM_MSG_SEND_XMPP_MESSAGE_FAILED on mHandler.
			api.getMessageOperations().sendMessage(word, userId, mHandler);
			editText.setText("");
		}
	}

	/**
	 * 发送图片
	 */
	private void sendImg(String str) {
		// Unlike text, there is no empty check here; callers pass a path from the camera file or
		// the gallery lookup.
		IMVelremexApi api = mService.getIMVelremexApi();
		if (api == null) {
			showText(R.string.message_im_disconnect);
		} else {
			api.getMessageOperations().sendImageMessage(new File(str), userId,
					mHandler);
		}
	}

	/**
	 * 点击更多按钮
	 */
	private void tabMenu() {
		// Toggles the "more" panel and always hides the keyboard.
		if (menuOn) {
			closeMenu();
		} else {
			openMenu();
		}
		closeKeyboard();
	}

	/**
	 * tab不同功能的时候，收起键盘
	 */
	private void closeKeyboard() {
		// Hides the keyboard attached to editText's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 打开更多选项
	 */
	private void openMenu() {
		// Opening closes the emoticon panel, keeping the two exclusive.
		layoutMenu.setVisibility(View.VISIBLE);
		btnMenu.setBackgroundResource(R.drawable.chat_menu_on);
		if (emotionOn) {
			closeEmotion();
		}
		menuOn = true;
	}

	/**
	 * 弹出个人Menu。
	 */
	private void showPersonMenu() {
		// The dialog and its listener are created once and reused; setFriendly is called on every
		// show so it always sees the current friend.
		if (personMenu == null) {
			personMenu = new Dialog_FriendMenu(this, this);
			personMenu
					.setDialogListener(new Dialog_FriendMenu.PersonDialogListener() {

						@Override
						public void callback(int type, int status,
								Friendly friend) {
							switch (type) {

							// remark changed
							case Dialog_FriendMenu.DIALOG_ID_2: {
								if (status == Dialog_FriendMenu.DIALOG_CALLBACK_STATE_OK) {
									// Copies the new remark onto this screen's friend, retitles
									// the screen and asks friend lists to reload.
									Message_Chat_Person.this.friend
											.setRemark(friend.getRemark());
									setTitleText(friend.getRemark());
									sendBroadcast(new Intent(
											"action_reload_friend_list"));
								}
							}
								break;
							// friend removed from this chat
							case Dialog_FriendMenu.DIALOG_ID_3: {
								if (status == Dialog_FriendMenu.DIALOG_CALLBACK_STATE_OK) {
									// Status OK closes the chat.
									finish();
								}
							}
								break;
							default:
								break;
							}
						}
					});
		}
		personMenu.setFriendly(friend);
		personMenu.show();
	}

	/**
	 * Dispatches asynchronous results by msg.what; user lookups update the avatar, text results
	 * append or report, and image results finish or drop an entry already in the list.
	 */
	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// friend detail loaded
				case IMessageDefine.MSG_USERINFO_QUERY_SUCCEED: {

					// Case MSG_USERINFO_QUERY_SUCCEED carries a VelremexUser in msg.obj.
					VelremexUser user = (VelremexUser) msg.obj;
					mList.setPhotoKey(user.getIcon());
					// Attaching the user to friend lets later dialogs and title logic see the
					// loaded details.
					friend.setVelremexUser(user);
				}
					break;
				case IMessageDefine.MSG_USERINFO_QUERY_FAILED: {
					showText("获取好友信息出错");
				}
					break;
				// text message sent
				case IMDefine.IM_MSG_SEND_XMPP_MESSAGE_SUCCEED: {
					// A sent text message is appended to the list only once the send succeeds.
					mList.insertNewMessage((XMPPMessage) msg.obj);
				}
					break;
				case IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED: {
					showText("发送失败");
				}
					break;
				// image message sent
				case IMDefine.IM_MSG_SEND_XMPP_IMG_SUCCEED: {

					// Image sends report twice: IM_MSG_SEND_XMPP_IMG_SUCCEED finishes the message already in the list,
					// IM_MSG_SEND_XMPP_IMG_FAILED removes it.
					mList.sendImageMessageFinish((XMPPMessage) msg.obj);
				}
					break;
				case IMDefine.IM_MSG_SEND_XMPP_IMG_FAILED: {
					showText("图片发送失败");
					// The placeholder entry for the failed image is taken out of the list.
					mList.removeMessage((XMPPMessage) msg.obj);
				}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * If the activity was recreated while the camera app was open, photoFile is null and is
	 * rebuilt from "_path" so the shot can still be sent.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (photoFile == null) {
			String path = savedInstanceState.getString("_path");
			if (path != null) {
				photoFile = new File(path);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a non-null photoFile is saved, so "_path" is absent until a photo has been started.
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("_path", photoFile.getAbsolutePath());
		}
	}

	/**
	 * Each step is guarded for the early finish in onCreate; the read mark and statistics
	 * broadcast keep unread counts in step with what was shown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (userId != null) {
			IMMessageDao.defaultMessageDao().upateChatToRead(userId);
		}
		sendBroadcast(new Intent("action_reload_message_statistics"));

		withId = null;
	}

	/**
	 * 关闭菜单
	 */
	private void closeMenu() {
		layoutMenu.setVisibility(View.GONE);
		btnMenu.setBackgroundResource(R.drawable.chat_menu_off);
		menuOn = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean suc;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (menuOn || emotionOn) {
				// Closing both is fine even if only one is open, since each close just hides its
				// layout and clears its flag.
				closeMenu();
				closeEmotion();
			} else {
				finish();
			}
			suc = true;
		} else {
			suc = super.dispatchKeyEvent(event);
		}
		return suc;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title back button goes through checkMainActivity with true.
		case R.id.head_top_bar_left: {
			VelremexActivityManager.checkMainActivity(Message_Chat_Person.this,
					true);
		}
			break;
		// The title "more" button opens the friend menu dialog.
		case R.id.head_top_bar_right: {
			showPersonMenu();
		}
			break;
		case R.id.chatblock_btnmenu: {
			tabMenu();
		}
			break;
		case R.id.chatblock_expression: {
			tabEmotionMenu();
		}
			break;
		// The focus listener only fires on a focus change, so a tap on an already focused box
		// closes the panels here.
		case R.id.chatblock_edit: {
			if (menuOn) {
				closeMenu();
			}
			if (emotionOn) {
				closeEmotion();
			}
		}
			break;

		case R.id.chatblock_btnsent: {
			sendWord(editText.getText().toString());
		}
			break;

		case R.id.chatblock_btnphoto: {
			takePicture();
		}
			break;

		case R.id.chatblock_btnshoot: {
			takePhoto();
		}
			break;

		case R.id.chatblock_btnposition: {
			sentPosotion();
		}
			break;

		// Each emoticon button inserts its "/name" token at the cursor through addExp; the text
		// goes out as typed and is not turned into an image here.
		case R.id.emo1:
			addExp("/微笑");
			break;
		case R.id.emo2:
			addExp("/撇嘴");
			break;
		case R.id.emo3:
			addExp("/色");
			break;
		case R.id.emo4:
			addExp("/\u77aa");
			break;
		case R.id.emo5:
			addExp("/得意");
			break;
		case R.id.emo6:
			addExp("/大哭");
			break;
		case R.id.emo7:
			addExp("/害羞");
			break;
		case R.id.emo8:
			addExp("/闭嘴");
			break;
		case R.id.emo9:
			addExp("/睡");
			break;
		case R.id.emo10:
			addExp("/快哭了");
			break;
		case R.id.emo11:
			addExp("/尴尬");
			break;
		case R.id.emo12:
			addExp("/愤怒");
			break;
		case R.id.emo13:
			addExp("/调皮");
			break;
		case R.id.emo14:
			addExp("/大笑");
			break;
		case R.id.emo15:
			addExp("/惊讶");
			break;
		case R.id.emo16:
			addExp("/难过");
			break;
		case R.id.emo17:
			addExp("/酷");
			break;
		case R.id.emo18:
			addExp("/冷汗");
			break;
		case R.id.emo19:
			addExp("/抓狂");
			break;
		case R.id.emo20:
			addExp("/吐");
			break;
		case R.id.emo21:
			addExp("/偷笑");
			break;
		case R.id.emo22:
			addExp("/可爱");
			break;
		case R.id.emo23:
			addExp("/悠闲");
			break;
		case R.id.emo24:
			addExp("/傲慢");
			break;
		case R.id.emo25:
			addExp("/饥饿");
			break;
		case R.id.emo26:
			addExp("/困");
			break;
		case R.id.emo27:
			addExp("/惊恐");
			break;
		case R.id.emo28:
			addExp("/流汗");
			break;
		case R.id.emo29:
			addExp("/憨笑");
			break;
		case R.id.emo30:
			addExp("/大兵");
			break;
		case R.id.emo31:
			addExp("/奋斗");
			break;
		case R.id.emo32:
			addExp("/咒骂");
			break;
		case R.id.emo33:
			addExp("/疑问");
			break;
		case R.id.emo34:
			addExp("/嘘");
			break;
		case R.id.emo35:
			addExp("/晕");
			break;
		case R.id.emo36:
			addExp("/疯了");
			break;
		case R.id.emo37:
			addExp("/衰");
			break;
		case R.id.emo38:
			addExp("/骷髅");
			break;
		case R.id.emo39:
			addExp("/敲打");
			break;
		case R.id.emo40:
			addExp("/再见");
			break;
		case R.id.emo41:
			addExp("/擦汗");
			break;
		case R.id.emo42:
			addExp("/抠鼻");
			break;
		case R.id.emo43:
			addExp("/鼓掌");
			break;
		case R.id.emo44:
			addExp("/糗大了");
			break;
		case R.id.emo45:
			addExp("/坏笑");
			break;
		case R.id.emo46:
			addExp("/左哼哼");
			break;
		case R.id.emo47:
			addExp("/右哼哼");
			break;
		case R.id.emo48:
			addExp("/哈欠");
			break;
		case R.id.emo49:
			addExp("/鄙视");
			break;
		case R.id.emo50:
			addExp("/委屈");
			break;
		case R.id.emo51:
			addExp("/难过");
			break;
		case R.id.emo52:
			addExp("/阴险");
			break;
		case R.id.emo53:
			addExp("/亲亲");
			break;
		case R.id.emo54:
			addExp("/吓");
			break;
		case R.id.emo55:
			addExp("/可怜");
			break;
		case R.id.emo56:
			addExp("/菜刀");
			break;
		case R.id.emo57:
			addExp("/西瓜");
			break;
		case R.id.emo58:
			addExp("/啤酒");
			break;
		case R.id.emo59:
			addExp("/篮球");
			break;
		case R.id.emo60:
			addExp("/乒乓");
			break;
		case R.id.emo61:
			addExp("/咖啡");
			break;
		case R.id.emo62:
			addExp("/饭");
			break;
		case R.id.emo63:
			addExp("/猪头");
			break;
		case R.id.emo64:
			addExp("/玫瑰");
			break;
		case R.id.emo65:
			addExp("/凋谢");
			break;
		case R.id.emo66:
			addExp("/嘴唇");
			break;
		case R.id.emo67:
			addExp("/爱心");
			break;
		case R.id.emo68:
			addExp("/心碎");
			break;
		case R.id.emo69:
			addExp("/蛋糕");
			break;
		case R.id.emo70:
			addExp("/闪电");
			break;
		case R.id.emo71:
			addExp("/炸弹");
			break;
		case R.id.emo72:
			addExp("/刀");
			break;
		case R.id.emo73:
			addExp("/足球");
			break;
		case R.id.emo74:
			addExp("/瓢虫");
			break;
		case R.id.emo75:
			addExp("/便便");
			break;
		case R.id.emo76:
			addExp("/月亮");
			break;
		case R.id.emo77:
			addExp("/太阳");
			break;
		case R.id.emo78:
			addExp("/礼物");
			break;
		case R.id.emo79:
			addExp("/拥抱");
			break;
		case R.id.emo80:
			addExp("/强");
			break;
		case R.id.emo81:
			addExp("/弱");
			break;
		case R.id.emo82:
			addExp("/握手");
			break;
		case R.id.emo83:
			addExp("/胜利");
			break;
		case R.id.emo84:
			addExp("/抱拳");
			break;
		case R.id.emo85:
			addExp("/勾引");
			break;
		case R.id.emo86:
			addExp("/拳头");
			break;
		case R.id.emo87:
			addExp("/差劲");
			break;
		case R.id.emo88:
			addExp("/爱你");
			break;
		case R.id.emo89:
			addExp("/NO");
			break;
		case R.id.emo90:
			addExp("/OK");
			break;
		case R.id.emo91:
			addExp("/爱情");
			break;
		case R.id.emo92:
			addExp("/献吻");
			break;
		case R.id.emo93:
			addExp("/跳跳");
			break;
		case R.id.emo94:
			addExp("/发抖");
			break;
		case R.id.emo95:
			addExp("/怄火");
			break;
		case R.id.emo96:
			addExp("/乱舞");
			break;
		case R.id.emo97:
			addExp("/磕头");
			break;
		case R.id.emo98:
			addExp("/回头");
			break;
		case R.id.emo99:
			addExp("/转圈");
			break;
		case R.id.emo100:
			addExp("/投降");
			break;
		case R.id.emo101:
			addExp("/激动");
			break;
		case R.id.emo102:
			addExp("/跳绳");
			break;
		case R.id.emo103:
			addExp("/飞吻");
			break;
		case R.id.emo104:
			addExp("/右太极");
			break;
		case R.id.emo105:
			addExp("/左太极");
			break;

		// The emoticon panel's delete key removes one character before the cursor.
		case R.id.exp_delete: {
			deleteWord();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean suc = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VelremexActivityManager.checkMainActivity(
					Message_Chat_Person.this, true);
		} else {
			suc = super.onKeyDown(keyCode, event);
		}
		return suc;
	}

}
