/*
 * Base for chat screens that builds the shared input bar and passes finished content to subclasses
 * through sendText, sendImages and sendVoice. loadChatView looks up the input-bar views by id and
 * wires their listeners, so it needs the subclass's layout in place first; onCreate only sets up
 * the gesture observer and the audio and sensor services. The menu and emotion panels are tracked
 * in menuOn and emotionOn, and opening one closes the other, while chatMode switches the bar
 * between typing and hold-to-talk. Long-pressing the voice button opens a recording dialog, and
 * where the finger lifts decides whether the clip is sent or discarded. A proximity sensor,
 * registered between onResume and onPause, switches audio routing while playback runs.
 */
package com.velremex.android.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.image.ImageProxy;
import com.velremex.android.ui.R;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.ImageBean;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexPlayer;
import com.velremex.utils.VelremexUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发起聊天模块基类
 */
public abstract class AppChatBaseActivity extends AppFlowActivity implements
		SensorEventListener {

	public static final int MAX_TEXT_LENGTH = 1024;
	public static final int CHAT_MODE_TEXT = 0;
	public static final int CHAT_MODE_VOICE = 1;
	/**
	 * Holds CHAT_MODE_TEXT or CHAT_MODE_VOICE; onCreate starts it as text, udpateMode flips it,
	 * and changModeSend applies it to the views.
	 */
	protected int chatMode;
	static final String TAG = AppChatBaseActivity.class.getSimpleName();
	/**
	 * True while the attachment menu or emotion panel is visible; only the open and close methods
	 * change them.
	 */
	private boolean menuOn = false, emotionOn = false;
	private LinearLayout layoutMenu, layoutEmotion;
	private Button bntVoice, bntEmotionMenu, bntImageMenu, bntImageAdd,
			bntImageShoot, bntSend;
	/**
	 * Non-null only while a recording dialog exists; it is cleared after a clip is sent or
	 * cancelled, so the next long press creates a fresh dialog.
	 */
	private VelremexVoiceChatDialog mVoiceDialog;
	private EditText editText;
	private Editable editable;
	private ChatEmosLayout chatEmos;

	/**
	 * Reused for every hit test and refilled by fillHitRect in window coordinates before each use.
	 */
	private Rect outRect = new Rect();

	private GestureObserver mObserver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatMode = CHAT_MODE_TEXT;
		mObserver = new GestureObserver(this);
		// The observer receives every activity touch from dispatchTouchEvent; this callback only
		// updates the recording hint, and only while the hold-to-talk button is visible.
		mObserver.setCallback(new GestureObserver.GestureCallback() {
			@Override
			public void callback(int state, int distance, MotionEvent event) {
				if (mSentView != null && mSentView.getVisibility() == View.VISIBLE) {
					int action = event.getAction();
					int x = (int) event.getX(), y = (int) event.getY();
					fillHitRect();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (mVoiceDialog != null) {
							// A finger still over the button means a release will send, so the
							// hint says to slide up to cancel; outside the button, a release
							// cancels.
							if (outRect.contains(x, y)) {
								mVoiceDialog.setHintText("手指上滑,取消发送");
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (mVoiceDialog != null) {
							if (outRect.contains(x, y)) {
								mVoiceDialog.setHintText("手指上滑,取消发送");
							} else {
								mVoiceDialog.setHintText("松开手指,取消发送");
							}
						}
						break;
					}
				}
			}
		});

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// May be null on devices without a proximity sensor; onSensorChanged checks for null
		// before reading its range.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

	}

	/**
	 * 加载聊天输入区域的控件
	 */
	protected void loadChatView() {
		layoutMenu = (LinearLayout) findViewById(R.id.chatblock_laymenu);
		layoutEmotion = (LinearLayout) findViewById(R.id.chatblock_layoutemotion);
		chatEmos = (ChatEmosLayout) findViewById(R.id.chatblock_layoutemotion_chatemos);

		editText = (EditText) findViewById(R.id.chatblock_edit);
		bntVoice = (Button) findViewById(R.id.chatblock_voice);
		bntEmotionMenu = (Button) findViewById(R.id.chatblock_expression);
		bntImageMenu = (Button) findViewById(R.id.chatblock_btnmenu);
		bntImageAdd = (Button) findViewById(R.id.chatblock_btnphoto);
		bntImageShoot = (Button) findViewById(R.id.chatblock_btnshoot);
		bntSend = (Button) findViewById(R.id.chatblock_btnsent);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.chatblock_btnmenu:
					tabMenu();
					break;
				case R.id.chatblock_expression:
					tabEmotionMenu();
					break;
				case R.id.chatblock_edit:
					if (menuOn)
						closeMenu();
					if (emotionOn)
						closeEmotion();
					break;
				// When the trimmed field is empty, the send button acts as a mode toggle and
				// changeSendMode(true) flips between text and voice. Otherwise the text goes to
				// the subclass and the field is cleared, which fires afterTextChanged and resets
				// the button.
				case R.id.chatblock_btnsent:
					String text = editText.getText().toString().trim();
					if (StringUtils.isEmpty(text)) {
						changeSendMode(true);
					} else {
						sendText(text);
						editText.setText("");
					}
					break;
				case R.id.chatblock_btnphoto:
					ImageProxy.choiceImage(AppChatBaseActivity.this, 1, false, 3, false);
					break;
				case R.id.chatblock_btnshoot:
					// Kept in fields so onActivityResult (RESULT_CODE_TAKE_PICTURE) can check that
					// the captured file exists.
					cameraImageName = StringUtils.getTimeName();
					cameraImagePath = VelremexUtils.getImgFilePath(AppChatBaseActivity.this, cameraImageName);
					cameraImageUri = Uri.fromFile(cameraImagePath);
					ImageUtils.takePicture(AppChatBaseActivity.this, cameraImageUri);
					break;
				}
			}
		};
		bntVoice.setOnClickListener(click);
		bntEmotionMenu.setOnClickListener(click);
		bntImageMenu.setOnClickListener(click);
		bntImageAdd.setOnClickListener(click);
		bntImageShoot.setOnClickListener(click);
		bntSend.setOnClickListener(click);

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && menuOn)
					closeMenu();
				if (hasFocus && emotionOn)
					closeEmotion();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				// Any text that StringUtils.isEmpty does not reject shows the send label. Clearing
				// the field forces text mode and restores the microphone icon, so the toggle in
				// the send click starts from a known mode.
				if (!StringUtils.isEmpty(temp)) {
					changeToSend();
				} else {
					chatMode = AppChatBaseActivity.CHAT_MODE_TEXT;
					changeSendMode(false);
				}
			}
		});
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Asks for the keyboard on every touch, and the panels close only if that request
				// was accepted. Returning false lets the EditText still handle the touch, for
				// example to place the cursor.
				boolean open = imm.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
				if (open) {
					closeEmotion();
					closeMenu();
				}
				return false;
			}
		});
		changeSendMode(false);
		bntVoice.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press starts recording by showing the dialog; the release is handled in
				// dispatchTouchEvent, which chooses between send and cancel.
				bntVoice.setBackgroundResource(R.drawable.songkaifasong);
				bntVoice.setTextColor(getResources().getColor(R.color.white));
				showVoiceDialog();
				return false;
			}
		});
		bntVoice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// dispatchTouchEvent sees this ACTION_UP first. If it already sent the clip, it
				// set mVoiceDialog to null, so hideVoiceDialog does nothing here and does not
				// cancel the sent clip.
				if (action == MotionEvent.ACTION_UP) {
					bntVoice.setBackgroundResource(R.drawable.anzhushuohua);
					hideVoiceDialog();
				}
				return false;
			}
		});

		// Makes the voice button the hit target for fillHitRect, which serves both the hint
		// updates and the send-or-cancel decision on release.
		setSendButton(bntVoice);
		chatEmos.setEmoClick(new ChatEmosLayout.EmoClick() {
			@Override
			public void onClick(String text) {
				addExp(text);
			}
		});
	}

	private void closeMenu() {
		layoutMenu.setVisibility(View.GONE);
		bntImageMenu.setBackgroundResource(R.drawable.chat_menu_off);
		menuOn = false;
	}

	private void tabEmotionMenu() {
		if (emotionOn)
			closeEmotion();
		else
			openEmotion();
		// Hides the keyboard whether the panel opened or closed, so the keyboard does not sit over
		// a panel that was just opened.
		closeKeyboard();
	}

	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void openMenu() {
		layoutMenu.setVisibility(View.VISIBLE);
		bntImageMenu.setBackgroundResource(R.drawable.chat_menu_on);
		if (emotionOn) {
			closeEmotion();
		}
		menuOn = true;
	}

	private void openEmotion() {
		layoutEmotion.setVisibility(View.VISIBLE);
		bntEmotionMenu.setBackgroundResource(R.drawable.chatsent_keyboard);
		if (menuOn) {
			closeMenu();
		}
		emotionOn = true;
		chatMode = CHAT_MODE_TEXT;
		// Emotions are inserted as text, so opening the panel switches the bar back to text mode.
		changModeSend(chatMode);
	}

	private void closeEmotion() {
		layoutEmotion.setVisibility(View.GONE);
		bntEmotionMenu.setBackgroundResource(R.drawable.expression);
		emotionOn = false;
	}

	private void changModeSend(int mode) {
		// CHAT_MODE_TEXT is text; any other value is treated as voice.
		if (mode == CHAT_MODE_TEXT) {// 文字模式
			bntVoice.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			String temp = editText.getEditableText().toString();
			// When text is present, the send button keeps the label and background that
			// changeToSend set.
			if (StringUtils.isEmpty(temp)) {
				bntSend.setBackgroundResource(R.drawable.chatsent_microphone);
			}
		} else {// 语音模式
			VelremexUtils.hideVirtualKeyPad(this, editText);
			bntVoice.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			bntSend.setBackgroundResource(R.drawable.chatsent_keyboard);
			closeEmotion();
		}
	}

	private void tabMenu() {
		if (menuOn)
			closeMenu();
		else
			openMenu();
		closeKeyboard();
	}

	private void changeToSend() {
		bntSend.setText("发送");
		bntSend.setBackgroundResource(R.drawable.bnt_chat_send);
	}

	/**
	 * 改变模式
	 * 
	 * @param change
	 *            false 纯粹改变按钮颜色,但是chat的mode不进行变化 true 模式改变
	 */
	private void changeSendMode(boolean change) {
		if (change) {
			udpateMode();
		}
		// Clearing the label lets the mode icon that changModeSend sets show on its own.
		bntSend.setText("");
		changModeSend(chatMode);
	}

	private void addExp(String string) {
		editable = editText.getText();
		// Inserts at the cursor start, so the emotion text lands where the user is typing rather
		// than at the end.
		editable.insert(editText.getSelectionStart(), string);
	}

	/**
	 * 相机拍照的图片
	 */
	private File cameraImagePath; // 默认相机拍照的存储路径
	private String cameraImageName; // 默认相机拍照的文件名称
	private Uri cameraImageUri; // 默认相机拍照的存储URL

	// =========================================================
	public abstract void sendText(String text);

	public abstract void sendImages(List<ImageBean> images);

	public abstract void sendVoice(File target, int time);

	// =========================================================

	private AudioManager mAudioManager;
	private SensorManager mSensorManager;
	private Sensor mSensor;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mSensor == null || mAudioManager == null)
			return;
		// 当前不在播放状态
		if (!VelremexPlayer.isRunning())
			return;
		float distance = event.values[0];
		// A reading at the sensor's maximum range means nothing is near, so audio goes to the
		// speaker. Any closer reading routes audio through MODE_IN_CALL instead.
		if (distance >= mSensor.getMaximumRange()) {
			showShortToast("已经切换至外放模式");
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			showShortToast("已经切换至听筒模式");
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	protected void onResume() {
		// Registered here and removed in onPause, so sensor events arrive only while the activity
		// is in the foreground.
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	protected final void udpateMode() {
		// Toggles between the two modes: 0 becomes 1 % 2 = 1, and 1 becomes 2 % 2 = 0.
		chatMode = ++chatMode % 2;
	}

	private Button mSentView;

	protected final void setSendButton(Button bnt) {
		mSentView = bnt;
	}

	/**
	 * 更新按钮位置
	 */
	private void fillHitRect() {
		if (mSentView != null) {
			// Uses the visible part of the button in window coordinates; when mSentView is null,
			// outRect keeps its previous values.
			mSentView.getGlobalVisibleRect(outRect);
		}
	}

	/**
	 * 语音相关设置
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The observer sees every event before normal view dispatch, including moves after the
		// finger has left the button.
		mObserver.dispatchTouchEvent(ev);
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// Window coordinates, matching outRect from getGlobalVisibleRect.
			int x = (int) ev.getX(), y = (int) ev.getY();
			if (mVoiceDialog != null) {
				fillHitRect();
				// A release over the button sends the clip, and mVoiceDialog is nulled so the
				// button's own ACTION_UP handler does not cancel it.
				if (outRect.contains(x, y)) {
					mVoiceDialog.dismiss();
					int dur = mVoiceDialog.getDuration();
					File f = mVoiceDialog.getVoiceFile();
					System.out.println("tester >> 发送语音" + dur);
					// Short clips are dropped: a duration of 300 is dismissed without a sendVoice
					// call, while 500 or more is sent.
					if (dur >= 500) {
						sendVoice(f, dur);
					}
					mVoiceDialog = null;
				} else {
					// A release away from the button discards the recording.
					hideVoiceDialog();
				}
				bntVoice.setTextColor(getResources().getColor(
						R.color.text_chat));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture discards the recording too.
			hideVoiceDialog();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	protected final void showVoiceDialog() {
		if (mVoiceDialog == null) {
			mVoiceDialog = VelremexVoiceChatDialog.showRecorderDialog(this);
		}
		if (!mVoiceDialog.isShowing()) {
			mVoiceDialog.show();
		}
	}

	protected final void hideVoiceDialog() {
		if (mVoiceDialog != null) {
			mVoiceDialog.cancelVoice();
			mVoiceDialog = null;
		}
	}

	/**
	 * 选择图片的返回
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ImageProxy.RESULT_CODE_SELECT_IMAGE) { // 选择图片传递过来的值
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<ImageBean> mImages = new ArrayList<ImageBean>();
				ArrayList<String> list = data
						.getStringArrayListExtra("_key_select_value");
				// Each returned path becomes one ImageBean, and all of them go to the subclass
				// together in a single sendImages call.
				for (String path : list) {
					ImageBean entity = new ImageBean();
					entity.setFilePath(path);
					mImages.add(entity);
				}
				sendImages(mImages);
			}
		} else if (requestCode == ImageUtils.RESULT_CODE_TAKE_PICTURE) { // 摄影头的图片
			if (resultCode == Activity.RESULT_OK) {
				// The path saved before the camera was launched is checked for a real file before
				// anything is sent; if the file is absent, the user is asked to shoot again.
				if (cameraImagePath == null || !cameraImagePath.exists()) {
					showShortToast("请重新拍照");
					return;
				}
				ArrayList<ImageBean> images = new ArrayList<ImageBean>();
				ImageBean entity = new ImageBean();
				entity.setFilePath(cameraImagePath.getAbsolutePath());
				images.add(entity);
				sendImages(images);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown here, so the default back handling there is skipped
		// in both branches.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// 主界面未运行时,切换到主界面的tab_3
			if (MainActivity.isRunning())
				finishWithAnim();
			else {
				MainActivity.switchCurrentTab("tab_3");
				AppActivityManager.switchMainActivity(this, true);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
