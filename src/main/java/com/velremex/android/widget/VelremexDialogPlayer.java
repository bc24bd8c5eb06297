/*
 * Plays one audio file in a dialog and shows its total length as mm:ss and the buffering
 * percentage. The only way to create it is showPlayerDialog. The first press of the button builds,
 * prepares and starts the player. Later presses switch between pause and resume until playback
 * completes. Completion and dismiss both release the player, so the next press starts again from
 * the beginning.
 */
package com.velremex.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.common.VelremexPlayer;
import com.velremex.android.ui.R;

/**
 * 音频播放界面
 * 
 * 
 */
public final class VelremexDialogPlayer extends Dialog implements View.OnClickListener {
	private VelremexPlayer mPlayer;
	private String mFile;
	/**
	 * Length in milliseconds, used only to build the duration label.
	 */
	private int mDuration;
	private TextView mProgressView;
	private TextView mDurationView;
	private Button playBtn;

	private VelremexDialogPlayer(Context context, String file, int duration) {
		super(context, R.style.FullHeightDialog);
		mDuration = duration;
		mFile = file;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_player);
		setView();
	}

	public static VelremexDialogPlayer showPlayerDialog(Context context, String file, int duration) {
		VelremexDialogPlayer player = new VelremexDialogPlayer(context, file, duration);
		player.show();
		return player;
	}

	private void setView() {
		mProgressView = (TextView) findViewById(R.id.activity_dialog_player_progress);
		mDurationView = (TextView) findViewById(R.id.activity_dialog_player_duration);
		playBtn = (Button) findViewById(R.id.activity_dialog_player_start);
		playBtn.setOnClickListener(this);
		this.setCanceledOnTouchOutside(true);
		// Example: 125500 ms gives 125 s, which is 2 min 5 s and shows as "02:05". Values below 10
		// get a leading zero, and minutes above 99 show three digits.
		int sDuration = mDuration / 1000;
		int min = sDuration / 60;
		int second = sDuration % 60;
		String text = (min > 9 ? min : ("0" + min)) + ":" + (second > 9 ? second : ("0" + second));
		mDurationView.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_dialog_player_start:
			// A null or empty path shows a toast and creates no player.
			if (mFile != null && !mFile.equals("")) {
				if (mPlayer == null) {
					mPlayer = VelremexPlayer.create(mFile);
					mPlayer.setOnBufferListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							// At 100 percent the label is hidden; below that it shows the value,
							// e.g. "42%".
							if (percent >= 100) {
								mProgressView.setVisibility(View.INVISIBLE);
							} else {
								mProgressView.setVisibility(View.VISIBLE);
								mProgressView.setText(percent + "%");
							}
						}
					});
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mProgressView.setVisibility(View.INVISIBLE);
						}
					});
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The player is released and nulled, so the next press goes through
							// the creation branch and plays from the start.
							releasePlayer();
							playBtn.setBackgroundResource(R.drawable.pause);
						}
					});
					// The listeners are attached before prepare and play so they receive the first
					// buffering and prepared events.
					mPlayer.prepare();
					mPlayer.play();
					playBtn.setBackgroundResource(R.drawable.playing);
				} else {
					// While a player exists, each press switches between pause and resume based on
					// isPlaying.
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
						playBtn.setBackgroundResource(R.drawable.pause);
					} else {
						mPlayer.resume();
						playBtn.setBackgroundResource(R.drawable.playing);
					}
				}
			} else {
				Toast.makeText(getContext(), "无效文件", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Releasing here stops playback whenever the dialog is closed through dismiss.
		releasePlayer();
	}
}
