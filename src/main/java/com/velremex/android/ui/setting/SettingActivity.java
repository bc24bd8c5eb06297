/*
 * Shows a settings screen whose five on/off switches mirror static boolean flags in
 * GlobalConstants, and sends other taps to profile, nearby, password, feedback, help, about,
 * history clearing and logout. onResume redraws every switch from the flags. changeSetting flips
 * one flag, swaps its image and writes the new value to VelremexPreferences, which keeps flags,
 * images and stored preferences in step. The 2G download flag also sets the inherited image
 * downloader's state in both paths. setview runs in onCreate, which must happen before
 * updateSettings uses the ImageView fields it fills.
 */
package com.velremex.android.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.base.LoginActivity;
import com.velremex.android.ui.base.MainActivity;
import com.velremex.android.ui.base.ResetActivity_Change_Password;
import com.velremex.android.ui.netstate.VelremexBackendService;
import com.velremex.android.ui.setting.nearby.NearbyMain;
import com.velremex.android.ui.userinfo.UserInfoActivity;
import com.umeng.fb.FeedbackAgent;

import org.zw.android.framework.cache.ImageDownloader;

public class SettingActivity extends ParentActivity {
	/**
	 * Selector codes passed from onClick to changeSetting; only their distinctness matters, since
	 * they are neither stored nor used as preference keys.
	 */
	public static final int SOUND_STATE = 0;
	public static final int SHAKE_STATE = 1;
	public static final int LOCATION_STATE = 2;
	public static final int GETIMG_STATE = 3;
	public static final int IN_2G_DOWNLOAD_BITMAP = 4;

	/**
	 * Switch images assigned once in setview; each shows open_btn or close_btn for one flag.
	 */
	private ImageView soundImg, shakeImg, locationImg, getImg,
			downloadImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setview();
	}

	/**
	 * All five ids must exist in activity_setting, because updateSettings and changeSetting use
	 * these fields without null checks.
	 */
	private void setview() {
		disableRightButton();
		disableLeftButton();
		setTitleText("设置");
		// 设置开关按钮引用
		soundImg = (ImageView) findViewById(R.id.activity_setting_key_sound);
		shakeImg = (ImageView) findViewById(R.id.activity_setting_key_shake);
		locationImg = (ImageView) findViewById(R.id.activity_setting_key_location);
		getImg = (ImageView) findViewById(R.id.activity_setting_key_reseiveimg);
		downloadImg = (ImageView) findViewById(R.id.activity_setting_2g_download_bitmap);

	}

	/**
	 * Redraws from the shared flags on every return to the foreground, so values changed while
	 * another screen was open are shown again.
	 */
	protected void onResume() {
		super.onResume();
		updateSettings();
	}

	/**
	 * 更新当前配置信息
	 */
	private void updateSettings() {
		// Each flag maps to open_btn when true and close_btn when false; for example, isSound
		// false shows close_btn on soundImg.
		if (GlobalConstants.isSound) {
			soundImg.setImageResource(R.drawable.open_btn);
		} else {
			soundImg.setImageResource(R.drawable.close_btn);
		}

		if (GlobalConstants.isGetimg) {
			getImg.setImageResource(R.drawable.open_btn);
		} else {
			getImg.setImageResource(R.drawable.close_btn);
		}

		if (GlobalConstants.isLocation) {
			locationImg.setImageResource(R.drawable.open_btn);
		} else {
			locationImg.setImageResource(R.drawable.close_btn);
		}

		if (GlobalConstants.isShake) {
			shakeImg.setImageResource(R.drawable.open_btn);
		} else {
			shakeImg.setImageResource(R.drawable.close_btn);
		}

		if (GlobalConstants.is2GDownload) {
			downloadImg.setImageResource(R.drawable.open_btn);
		} else {
			downloadImg.setImageResource(R.drawable.close_btn);
		}
		// Pushes the 2G flag to the downloader on each resume, so its state matches the flag even
		// if the flag changed elsewhere; true maps to STATE_ON and false to STATE_OFF.
		mDownloader.setState(GlobalConstants.is2GDownload ? ImageDownloader.State.STATE_ON
				: ImageDownloader.State.STATE_OFF);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_setting_userinfo:
			Intent infoIntent = new Intent();
			// Opens the profile screen in edit mode for the signed-in account, whose username
			// comes from IMAuthorizationData without a null check.
			infoIntent.putExtra("_key_activity_mode", ACTIVITY_STATUS_EDIT);
			infoIntent.putExtra("_key_account",
					IMAuthorizationData.getVelremexUser().getUsername());
			infoIntent.setClass(this, UserInfoActivity.class);
			startActivity(infoIntent);
			break;

		case R.id.activity_setting_nearby:
			Intent intent = new Intent();
			intent.setClass(this, NearbyMain.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_key_sound_layout:
			changeSetting(SOUND_STATE);
			break;
		case R.id.activity_setting_key_shake_layout:
			changeSetting(SHAKE_STATE);
			break;
		case R.id.activity_setting_key_location_layout:
			changeSetting(LOCATION_STATE);
			break;
		case R.id.activity_setting_key_reseiveimg_layout:
			changeSetting(GETIMG_STATE);
			break;
		case R.id.activity_setting_2g_download_layout:
			changeSetting(IN_2G_DOWNLOAD_BITMAP);
			break;
		case R.id.activity_setting_reset_password:
			Intent resetIntent = new Intent();
			resetIntent.setClass(this, ResetActivity_Change_Password.class);
			startActivity(resetIntent);
			break;
		case R.id.activity_setting_clean:
			ensureClear();
			break;
		case R.id.activity_setting_faceback:
			// 调用umeng意见反馈页面
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.activity_setting_help:
			Intent help = new Intent();
			help.setClass(this, HelpActivity.class);
			startActivity(help);
			break;

		case R.id.activity_setting_about:
			Intent about = new Intent();
			about.setClass(this, AboutActivity.class);
			startActivity(about);
			break;

		case R.id.activity_setting_quit:
			// Logout order: the auto_login preference is written false first, then the session is
			// ended through the inherited service and the backend service is stopped.
			VelremexPreferences.getPreferences().putBoolean("auto_login", false);
			mService.logout();
			VelremexBackendService.stopService();

			// The login screen is started before this activity and MainActivity are closed, so the
			// task still has an activity to show.
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
			MainActivity.closeActivity();
			
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		}
	}

	/**
	 * Asks for confirmation before deleting history; only the positive button does any work, and
	 * the empty negative listener leaves the dialog's default dismissal.
	 */
	private void ensureClear() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告！");
		builder.setMessage("确认删除消息记录？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				IMVelremexApi api = VelremexServiceImpl.getVelremexService()
						.getIMVelremexApi();
				// When the IM API is null, nothing is deleted, no broadcast is sent and no success
				// text is shown.
				if (api != null) {
					// Clear all local messages
					api.getMessageOperations().deleteAllMessage();
					// notify the UI that all messages were deleted
					sendBroadcast(new Intent("action_delete_all_message"));
					showText("清除所有数据成功！");
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Flips the flag chosen by field, sets its image to the new state and stores the value under
	 * that flag's preference key. For example, with isSound true, SOUND_STATE sets close_btn,
	 * makes isSound false and stores false under SETTING_SOUND.
	 */
	private void changeSetting(int field) {
		// key stays null for an unknown field, which makes the method do nothing.
		String key = null;
		boolean value = false;
		switch (field) {
		case SOUND_STATE:
			if (GlobalConstants.isSound) {
				soundImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.isSound = false;
			} else {
				soundImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.isSound = true;
			}
			key = GlobalConstants.SETTING_SOUND;
			value = GlobalConstants.isSound;
			break;
		case SHAKE_STATE:
			if (GlobalConstants.isShake) {
				shakeImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.isShake = false;
			} else {
				shakeImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.isShake = true;
			}
			key = GlobalConstants.SETTING_SHAKE;
			value = GlobalConstants.isShake;
			break;
		case LOCATION_STATE:
			if (GlobalConstants.isLocation) {
				locationImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.isLocation = false;
			} else {
				locationImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.isLocation = true;
			}
			key = GlobalConstants.SETTING_LOCATION;
			value = GlobalConstants.isLocation;
			break;
		case GETIMG_STATE:
			if (GlobalConstants.isGetimg) {
				getImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.isGetimg = false;
			} else {
				getImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.isGetimg = true;
			}
			key = GlobalConstants.SETTING_GETIMG;
			value = GlobalConstants.isGetimg;
			break;
		case IN_2G_DOWNLOAD_BITMAP:
			if (GlobalConstants.is2GDownload) {
				downloadImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.is2GDownload = false;
			} else {
				downloadImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.is2GDownload = true;
			}
			key = GlobalConstants.SETTING_2G_DOWNLOAD;
			value = GlobalConstants.is2GDownload;

			// Only the 2G flag also affects the downloader, and the change applies right away
			// rather than at the next onResume.
			mDownloader
					.setState(GlobalConstants.is2GDownload ? ImageDownloader.State.STATE_ON
							: ImageDownloader.State.STATE_OFF);
			break;
		}

		// 缓存当前的配置
		if (key != null) {
			// The in-memory flag is already changed before this write, so the stored value matches
			// what the screen now shows.
			VelremexPreferences.getPreferences().putBoolean(key, value);
		}

	}
}
