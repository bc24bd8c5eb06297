/*
 * Records a voice clip in a dialog and lets the user hear it before confirming or discarding it.
 * It has two states. In STATE_RECORDER a long press on the main button starts recording, and
 * lifting the finger or the screen turning off stops it, keeps the file and switches to
 * STATE_PLAYER. In STATE_PLAYER a click starts or stops playback, and the replay button returns to
 * recording. Cancel deletes the file, while OK keeps it for getRecorderFile and getDuration. The
 * screen receiver is registered in onCreate through setView and unregistered in dismiss.
 */
package com.velremex.android.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velremex.android.common.VelremexPlayer;
import com.velremex.android.common.VelremexRecorder;
import com.velremex.android.ui.R;

import java.io.File;

/**
 * 录音界面
 * 
 * 
 */
public final class VelremexDialogRecorder extends Dialog implements View.OnClickListener {

	static final int STATE_RECORDER = 1;
	static final int STATE_PLAYER = 2;

	/**
	 * Starts as STATE_RECORDER and is changed only by changePlayState and the replay button.
	 */
	private int mState;
	private Button playBtn;
	private Button rePlayBtn;
	private Button bntConfrim;
	private Button bntCancel;
	/**
	 * Set only from the recorder's path when a recording stops; cleared by cancel.
	 */
	private File mFile;
	private TextView mTitle;
	/** 录音 **/
	private VelremexRecorder mRecorder;
	/** 播放器 **/
	private VelremexPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_recorder);
		setView();
	}

	public VelremexDialogRecorder(Context context, File file) {
		super(context, R.style.mydialog_record);
		setCanceledOnTouchOutside(true);
		mState = STATE_RECORDER;
	}

	public static VelremexDialogRecorder showRecorderDialog(Context context) {
		VelremexDialogRecorder recorder = new VelremexDialogRecorder(context, null);
		recorder.show();
		return recorder;
	}

	private void setView() {
		bntCancel = (Button) findViewById(R.id.activity_dialog_recorder_cancel);
		bntConfrim = (Button) findViewById(R.id.activity_dialog_recorder_ok);
		playBtn = (Button) findViewById(R.id.activity_dialog_recorder_play);
		rePlayBtn = (Button) findViewById(R.id.activity_dialog_recorder_replay);
		mTitle = (TextView) findViewById(R.id.activity_dialog_recorder_title);
		bntCancel.setOnClickListener(this);
		bntConfrim.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		rePlayBtn.setOnClickListener(this);
		playBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Makes sure only one recorder exists; a long press in player state does nothing.
				if (mState == STATE_RECORDER && mRecorder == null) {
					playBtn.setBackgroundResource(R.drawable.recording);
					mRecorder = VelremexRecorder.create(getContext());
					mRecorder.start();
				}
				// Returning true consumes the long press, so no click is delivered on release and
				// onClick does not run right after recording.
				return true;
			}
		});
		playBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the normal click and long-press handling still runs; only
				// finger release is used to stop recording.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// After a short tap no recorder exists, so this does nothing.
					changePlayState();
				}
				return false;
			}
		});
		registerScreenActionReceiver(getContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_dialog_recorder_cancel:
			// Cancel removes the recorded file and nulls mFile, so getRecorderFile then returns
			// null.
			if (mFile != null) {
				mFile.delete();
			}
			mFile = null;
			this.dismiss();
			break;
		case R.id.activity_dialog_recorder_ok:
			this.dismiss();
			break;
		case R.id.activity_dialog_recorder_play:
			// Clicks do nothing while recording.
			if (mState == STATE_PLAYER) {
				if (mPlayer == null) {
					playBtn.setBackgroundResource(R.drawable.playing);
					mPlayer = VelremexPlayer.create(mFile.getPath());
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							playBtn.setBackgroundResource(R.drawable.pause);
							releasePlayer();
						}
					});
					mPlayer.prepare();
					mPlayer.play();
				} else {
					playBtn.setBackgroundResource(R.drawable.pause);
					releasePlayer();
				}
			}
			break;
		case R.id.activity_dialog_recorder_replay:
			// Returns to recording state; mFile stays until a new recording replaces it.
			releasePlayer();
			playBtn.setBackgroundResource(R.drawable.prepare);
			mState = STATE_RECORDER;
			break;
		default:
			break;
		}

	}

	/**
	 * Stops recording only if one is running: the button shows pause, the path is stored, the
	 * recorder is released and the state becomes STATE_PLAYER.
	 */
	private void changePlayState() {
		if (mState == STATE_RECORDER && mRecorder != null) {
			playBtn.setBackgroundResource(R.drawable.pause);
			mFile = mRecorder.getPath();
			releaseRecorder();
			mState = STATE_PLAYER;
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Reads the length from a short-lived player that is prepared and then released; returns 0
	 * when there is no file.
	 */
	public int getDuration() {
		int d = 0;
		if (mFile != null) {
			VelremexPlayer p = VelremexPlayer.create(mFile.getPath());
			p.prepare();
			d = p.getDuration();
			p.release();
		}
		return d;
	}

	@Override
	public void dismiss() {
		// Frees both media objects and removes the screen receiver that setView registered.
		super.dismiss();
		releasePlayer();
		releaseRecorder();
		getContext().unregisterReceiver(mReceiver);
	}

	public File getRecorderFile() {
		return mFile;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only screen-off is acted on; screen-on is in the filter but ignored.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				changePlayState();
			}
		}
	};

	private void registerScreenActionReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(mReceiver, filter);
	}
}
