/*
 * Runs a group chat screen. onCreate reads the group and a mode from the passed objects, keeps the
 * group's name as groupId and in the static withId, wires the input bar, registers a receiver for
 * incoming group messages and reloads the list. Text, position, gallery and camera images all go
 * out through the IM API's message operations with mHandler. The handler's doMessage then adds,
 * finishes or removes entries in the GroupChatListView. The menu and emotion panels share static
 * flags and views, so only one panel is open at a time and either can be closed statically.
 * onDestroy unregisters the receiver, marks the chat read and clears withId.
 */
package com.velremex.android.ui.friends;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.GroupChatListView;

import java.io.File;
import java.io.Serializable;

public class Friends_Group_Chat extends ParentActivity {

	private EditText editText;
	private Button btnSent;
	/**
	 * Static, like layoutMenu, layoutEmotion and btnEmotion, so the public static closeMenu and
	 * closeEmotion can reach it without an instance; each onCreate replaces these with the newest
	 * screen's views.
	 */
	private static Button btnMenu;
	private Button btnPhoto;
	private Button btnShoot;
	private Button btnPosition;
	private Button btnCard;
	private static Button btnEmotion;
	/**
	 * Scratch reference that is re-read from editText before every insert or delete, so it never
	 * carries text between edits.
	 */
	private Editable editable;

	/** 当前群组ID */
	private String groupId;
	
	private VelremexGroup mVelremexGroup;
	/**
	 * Read from "_key_activity_mode" and only passed on to the list's loadGroupInfo.
	 */
	private int editMode;
	
	private static LinearLayout layoutMenu;
	private static LinearLayout layoutEmotion;
	/**
	 * Kept in step with layoutMenu's visibility by openMenu and closeMenu; emotionOn does the same
	 * for layoutEmotion.
	 */
	public static boolean menuOn = false;
	public static boolean emotionOn = false;
	
	private GroupChatListView listView;
	/**
	 * The camera writes its shot to this file; the path survives instance state so the result can
	 * still be sent after the activity is recreated.
	 */
	private File photoFile;
	
	private BroadcastReceiver receiver;
	// 用于区分当前对话窗口的Id
	public static String withId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_friends_group_chat);
		mDownloader.onCancelTask();
		
		mVelremexGroup = (VelremexGroup) this.findObject("_key_obj");
		editMode = findInteger("_key_activity_mode");
		
		// Without a group, groupId stays null and withId keeps whatever value it last had.
		if (mVelremexGroup != null) {
			groupId = mVelremexGroup.getName();
			withId = groupId;
		}
		
		setView();
		
		IntentFilter filter = new IntentFilter("action_recevice_group_message");
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				
				// 接收新消息
				if (action.equals("action_recevice_group_message")) {
					// Only XMPPMessage payloads are inserted into the list; a payload of any other
					// type is ignored.
					Serializable obj = bundle.getSerializable("key_xmpp_message_bean");
					
					if (obj instanceof XMPPMessage) {
						listView.insertNewMessage((XMPPMessage) obj);
					}
				}
			}
		};
		// The receiver is registered before the list reload, so a message broadcast after this
		// point still reaches insertNewMessage.
		VelremexUtils.registerAppReceiver(this, receiver, filter);
		
		mHandler.showProgressDialog(false);
		listView.onReload();
	}

	private void setView() {
		btnMenu = (Button) findViewById(R.id.chatblock_btnmenu);
		btnSent = (Button) findViewById(R.id.chatblock_btnsent);
		editText = (EditText) findViewById(R.id.chatblock_edit);
		listView = (GroupChatListView) findViewById(R.id.activity_message_chat_group_listview);

		layoutMenu = (LinearLayout) findViewById(R.id.chatblock_laymenu);
		layoutEmotion = (LinearLayout) findViewById(R.id.chatblock_layoutemotion);
		// Both panels start closed, because the static flags may still hold an earlier screen's
		// state.
		menuOn = false;
		emotionOn = false;

		btnEmotion = (Button) findViewById(R.id.chatblock_expression);
		btnCard = (Button) findViewById(R.id.chatblock_btncard);
		btnPhoto = (Button) findViewById(R.id.chatblock_btnphoto);
		btnPosition = (Button) findViewById(R.id.chatblock_btnposition);
		btnShoot = (Button) findViewById(R.id.chatblock_btnshoot);

		listView.loadGroupInfo(mVelremexGroup, editMode);
		editText.setOnClickListener(this);
		btnSent.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnEmotion.setOnClickListener(this);
		btnCard.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnPosition.setOnClickListener(this);
		btnShoot.setOnClickListener(this);

		// Focusing the input closes whichever panel is open, so a panel does not stay open beside
		// the keyboard.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && menuOn)
					closeMenu();
				if (hasFocus && emotionOn)
					closeEmotion();
			}
		});
	}

	/**
	 * Inserts the token at the cursor: with "abcdef" and the cursor at 3, "/酷" gives "abc/酷def".
	 */
	private void addExp(String exp) {
		editable = editText.getText();
		editable.insert(editText.getSelectionStart(), exp);
	}

	/**
	 * Removes one character before the cursor, not a whole token: "ab/酷" with the cursor at 4
	 * becomes "ab/". At position 0 nothing happens.
	 */
	private void deleteWord() {
		int index = editText.getSelectionStart();
		if (index > 0) {
			editable = editText.getText();
			editable.delete(index - 1, index);
		}
	}

	/**
	 * The keyboard is hidden whether the panel opens or closes.
	 */
	private void tabEmotionMenu() {
		if (emotionOn)
			closeEmotion();
		else
			openEmotion();
		closeKeyboard();
	}

	private void openEmotion() {
		layoutEmotion.setVisibility(View.VISIBLE);
		btnEmotion.setBackgroundResource(R.drawable.expression_pressed);
		// Opening one panel closes the other, which keeps at most one panel visible.
		if (menuOn)
			closeMenu();
		emotionOn = true;
	}

	public static void closeEmotion() {
		layoutEmotion.setVisibility(View.GONE);
		btnEmotion.setBackgroundResource(R.drawable.expression);
		emotionOn = false;
	}

	/**
	 * @description 开启照相机
	 */
	private void takePhoto() {
		// The chat image folder under external storage is created on first use.
		File locfile = new File(Environment.getExternalStorageDirectory() + "/velremex/image/chat/");

		if (!locfile.exists()) {
			locfile.mkdirs();
		}
		// The name comes from getImgFrontName plus ".jpg", and the file is stored before the
		// camera starts so onActivityResult can find it.
		photoFile = new File(locfile, VelremexUtils.getImgFrontName() + ".jpg");
		
		if (photoFile == null) {
			showText(R.string.no_sdcard);
		} else {
			Uri origUri = Uri.fromFile(photoFile);
			ImageManager.takePicture(this, origUri);
		}
	}

	private void sentPosotion() {
		// The address goes through sendWord. An empty or null address shows the "未输入" text, and a
		// sent one also clears the input box.
		sendWord(ApplicationContext.address);
	}

	/**
	 * @description 从相册中选取图片
	 */
	private void takePicture() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, ImageManager.RESULT_CODE_SELECT_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ImageManager.RESULT_CODE_TAKE_PICTURE:
			// A cancelled shot sends nothing; photoFile keeps its value until the next takePhoto
			// replaces it.
			if (resultCode == RESULT_OK) {
				if (photoFile != null) {
					sendImg(photoFile.getAbsolutePath());
				} else {
					showText("文件保存失败");
				}
			}
			break;
		case ImageManager.RESULT_CODE_SELECT_IMAGE:
			// Only the data intent is checked here, not resultCode; a null intent sends nothing.
			if (data != null) {
				Uri selectedImageUri = data.getData();
				getPicture(selectedImageUri);
			}
			break;
		default:
			break;
		}

	}

	private void getPicture(Uri selectedImageUri) {

		// The picked content URI is turned into a file path through the media store.
		String path = VelremexUtils.getAbsoluteImagePath(this, selectedImageUri);
		if (path == null) {
			showText("图片读取失败");
			return;
		}
		sendImg(path);
	}

	/**
	 * 发送文字信息
	 * 
	 * @param word
	 *            文字内容
	 */
	private void sendWord(String word) {

		// isEmpty catches both null and "", but whitespace-only text such as "  " is still sent.
		if (TextUtils.isEmpty(word)) {
			showText("未输入！");
		} else {
			IMVelremexApi im = mService.getIMVelremexApi();
			// When the IM service is not connected, the draft is left in the box so it can be
			// resent.
			if (im == null) {
				showText(R.string.message_im_disconnect);
				return;
			}
			// The input is cleared right after handing the text to the IM API; the sent message
			// appears in the list only when mHandler gets the success code.
			im.getMessageOperations().sendMessageToGroup(word, groupId, mHandler);
			editText.setText("");
		}
	}
	
	/**
	 * @description 发送图片
	 * @param path
	 */
	private void sendImg(String path) {
		IMVelremexApi im = mService.getIMVelremexApi();
		if (im == null) {
			showText(R.string.message_im_disconnect);
			return;
		}
		// Unlike text, the path is not checked; the handler later finishes or removes the list
		// entry for this image.
		im.getMessageOperations().sendImageMessageToGroup(new File(path), groupId, mHandler);
	}

	private void tabMenu() {
		if (menuOn)
			closeMenu();
		else
			openMenu();
		// The keyboard is hidden whether the menu opens or closes.
		closeKeyboard();
	}

	/**
	 * @description 关闭系统键盘
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void openMenu() {
		layoutMenu.setVisibility(View.VISIBLE);
		btnMenu.setBackgroundResource(R.drawable.chat_menu_on);
		if (emotionOn)
			closeEmotion();
		menuOn = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A photoFile already set is kept, and the saved "_path" is used only when the field is
		// empty.
		if (photoFile == null) {
			String path = savedInstanceState.getString("_path");
			if (path != null) {
				photoFile = new File(path);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("_path", photoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Marks this group's messages as read and broadcasts "action_reload_message_statistics",
		// so receivers of that action can refresh their counts.
		IMMessageDao.defaultMessageDao().upateChatToRead(groupId);
		this.sendBroadcast(new Intent("action_reload_message_statistics"));
		// Clearing withId marks that this screen no longer shows a conversation.
		withId = null;
	}

	public static void closeMenu() {
		layoutMenu.setVisibility(View.GONE);
		btnMenu.setBackgroundResource(R.drawable.chat_menu_off);
		menuOn = false;
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
					case IMDefine.IM_MSG_SEND_XMPP_MESSAGE_SUCCEED:
						// Text and position sends land here; the returned message is added to the
						// list.
						XMPPMessage xmp = (XMPPMessage) msg.obj;
						listView.insertNewMessage(xmp);
						break;
					case IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED:
						showText("发送失败");
						break;
					case IMDefine.IM_MSG_SEND_XMPP_IMG_SUCCEED:
						// The image entry already in the list is marked finished rather than
						// inserted again.
						xmp = (XMPPMessage) msg.obj;
						listView.sendImageMessageFinish(xmp);
					break;
				case IMDefine.IM_MSG_SEND_XMPP_IMG_FAILED:
					showText("图片发送失败");
					// A failed image is taken out of the list again, so only sent images remain
					// shown.
					xmp = (XMPPMessage) msg.obj;
					listView.removeMessage(xmp);
					break;
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.chatblock_btnmenu:	//选项菜单按钮
			tabMenu();
			break;
		case R.id.chatblock_expression: //表情菜单按钮
			tabEmotionMenu();
			break;
		case R.id.chatblock_edit:
			// 当点击发送消息编辑框时，收起表情、菜单布局
			if (menuOn)
				closeMenu();
			if (emotionOn)
				closeEmotion();
			break;
		case R.id.chatblock_btnsent: //发送消息
			sendWord(editText.getText().toString());
			break;
		case R.id.chatblock_btnphoto: //相册
			takePicture();
			break;
		case R.id.chatblock_btnshoot: //照相机
			takePhoto();
			break;
		case R.id.chatblock_btnposition:
			sentPosotion();
			break;
			// Each emoji button inserts its "/name" token at the cursor through addExp; the text
			// is sent as typed, tokens included.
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
				addExp("/瞪");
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
			// The panel's delete key removes one character before the cursor through deleteWord.
			case R.id.exp_delete:
				deleteWord();
				break;
			}
	}
}
