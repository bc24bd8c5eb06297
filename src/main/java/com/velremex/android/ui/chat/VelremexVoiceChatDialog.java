/*
 * Shows a modal recording dialog that starts a VelremexRecorder when it is shown and counts down
 * from MAX_DURATION seconds. show() starts the recorder, stamps mStartTimecode and schedules a
 * Timer whose background ticks post empty messages to handler. handleMessage then updates the
 * countdown label and picks a random level image on the UI thread. stop() releases the recorder
 * and returns its file, and dismiss(), cancelVoice(), getVoiceFile() and getDuration() all go
 * through it; cancelVoice() also drops the recorder reference and deletes the file.
 */
package com.velremex.android.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.utils.VelremexRecorder;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音对话框
 */
public final class VelremexVoiceChatDialog extends Dialog {

	static final String TAG = "VelremexVoiceChatDialog";

	private TextView durView, hintView;

	private ImageView animView;

	private Handler handler;

	private Timer timer;

	private VelremexRecorder mRecorder;

	// 开始录制voice文件那个时间
	private long mStartTimecode;

	/**
	 * Recording limit in seconds; each tick counts down from it.
	 */
	final int MAX_DURATION = 30;

	public VelremexVoiceChatDialog(Context context, File recordFile) {
		super(context, R.style.mydialog_record);
		// Must exist before the first tick reaches handleMessage.
		random = new Random();
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_chat_voice);
		setView();
	}

	/**
	 * 弹出声频对话框
	 */
	public static VelremexVoiceChatDialog showRecorderDialog(Context context) {
		VelremexVoiceChatDialog rDialog = new VelremexVoiceChatDialog(context,
				null);
		rDialog.show();
		return rDialog;
	}

	private void setView() {
		animView = (ImageView) findViewById(R.id.chat_img);
		durView = (TextView) findViewById(R.id.chat_duration);
		hintView = (TextView) findViewById(R.id.chat_hint);
		// The no-argument Handler binds to the looper of the thread running onCreate, so ticks
		// from the Timer thread are handled where views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Whole seconds left: with 12,500 ms elapsed, 12500 / 1000 = 12, so dur = 30 - 12
				// = 18 and the label reads "18'".
				int dur = MAX_DURATION
						- (int) ((System.currentTimeMillis() - mStartTimecode) / 1000);
				if (dur <= 0) {
					// At the limit the recorder is released but its reference is kept, so
					// getVoiceFile() and getDuration() still report the recording.
					stop(false);
					durView.setText("0'");
				} else {
					durView.setText(String.valueOf(dur) + "'");
				}
				int rand = random.nextInt();
				// Picks one of the level images at random on each tick to imitate a volume meter.
				int index = Math.abs(rand) % 11;
				switch (index) {
				case 0:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_0);
					break;
				case 1:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_1);
					break;
				case 2:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_2);
					break;
				case 3:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_3);
					break;
				case 4:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_4);
					break;
				case 5:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_5);
					break;
				case 6:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_6);
					break;
				case 7:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_7);
					break;
				case 8:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_8);
					break;
				case 9:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_9);
					break;
				case 10:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_10);
					break;
				case 11:
					animView.setBackgroundResource(R.drawable.ic_chat_voice_11);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void show() {
		// super.show() must come first: on the first show it runs onCreate, which looks up the
		// views and builds the handler used below.
		super.show();
		durView.setText("0");
		setHintText("手指上划,取消发送");
		animView.setBackgroundResource(R.drawable.ic_chat_voice_0);
		mRecorder = VelremexRecorder.create(getContext());
		mRecorder.start();
		// Stamped after the recorder starts; the countdown measures from here.
		mStartTimecode = System.currentTimeMillis();
		timer = new Timer();
		// First tick after 100 ms, then one every 80 ms.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.obtainMessage().sendToTarget();
			}
		}, 100, 80);
	}

	public void setHintText(String text) {
		hintView.setText(text);
	}

	/**
	 * 停止录音，默认返回录音文件
	 * 
	 * @param clear
	 *            是否清除结束后的mRecorder变量
	 */
	public File stop(boolean clear) {
		File dest = null;
		// mRecorder is null before show() and after cancelVoice(); then null is returned.
		if (mRecorder != null) {
			mRecorder.release();
			dest = mRecorder.getPath();
		}
		// Dropping the reference makes later getVoiceFile() and getDuration() return null and 0.
		if (clear)
			mRecorder = null;
		return dest;
	}

	/**
	 * 停止录音并关闭对话框
	 */
	@Override
	public void dismiss() {
		// The reference is kept, so the file and duration stay readable after dismissal.
		stop(false);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.dismiss();
	}

	/**
	 * 停止录音并且删除文件
	 */
	public void cancelVoice() {
		// Clearing here means the stop(false) inside dismiss() finds no recorder to release.
		File voice = stop(true);
		if (voice != null) {
			voice.delete();
		}
		dismiss();
	}

	/**
	 * 停止录音并且返回录音文件
	 */
	public File getVoiceFile() {
		stop(false);
		File file = null;
		if (mRecorder != null) {
			file = mRecorder.getPath();
		}
		return file;
	}

	/**
	 * 返回录音的时间长
	 */
	public int getDuration() {
		stop(false);
		if (mRecorder != null) {
			return mRecorder.getDuration();
		}
		return 0;
	}

	private Random random;
}
