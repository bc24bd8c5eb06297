/*
 * Settings screen with three on/off switches: sound, shake, and image download over 2G. The
 * switches read and write static flags in GlobalConstants. onResume redraws all three from those
 * flags and syncs the inherited image downloader's state. Each click flips one flag, updates its
 * image, and saves the new value to preferences under that switch's key, so flags changed
 * elsewhere show correctly whenever the screen returns to the front.
 */
package com.velremex.android.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import org.zw.android.framework.cache.ImageDownloader;

public final class MoreSettingActivity extends ParentActivity
{
	private ImageView soundImg;
	private ImageView shakeImg;
	private ImageView downloadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_more_setting_layout);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("状态设置");

		soundImg = (ImageView) findViewById(R.id.activity_setting_key_sound);
		shakeImg = (ImageView) findViewById(R.id.activity_setting_key_shake);
		downloadImg = (ImageView) findViewById(R.id.activity_setting_2g_download_bitmap);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the front, not only after onCreate, so flags changed while this
		// screen was hidden are picked up.
		updateSettings();
	}

	/**
	 *根据设置 修改设置UI
	 */
	private void updateSettings()
	{
		if (GlobalConstants.isSound)
		{
			soundImg.setImageResource(R.drawable.open_btn);
		}
		else
		{
			soundImg.setImageResource(R.drawable.close_btn);
		}

		if (GlobalConstants.isShake)
		{
			shakeImg.setImageResource(R.drawable.open_btn);
		}
		else
		{
			shakeImg.setImageResource(R.drawable.close_btn);
		}
		
		if (GlobalConstants.is2GDownload)
		{
			downloadImg.setImageResource(R.drawable.open_btn);
		}
		else
		{
			downloadImg.setImageResource(R.drawable.close_btn);
		}
		
		// Keeps the downloader in line with the 2G flag even if that flag was loaded or changed
		// outside this screen.
		mDownloader.setState(GlobalConstants.is2GDownload ? ImageDownloader.State.STATE_ON : ImageDownloader.State.STATE_OFF);
		
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_setting_key_sound_layout:
			// SOUND_STATE, SHAKE_STATE, IN_2G_DOWNLOAD_BITMAP and mDownloader are not declared in
			// this class and are inherited.
			changeSetting(SOUND_STATE);
			break;
		case R.id.activity_setting_key_shake_layout:
			changeSetting(SHAKE_STATE);
			break;
		case R.id.activity_setting_2g_download_layout:
			changeSetting(IN_2G_DOWNLOAD_BITMAP);
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			break;
		default:
			break;
		}
	}

	// key: 0 = sound, 1 = shake, 4 = 2G image download
	private void changeSetting(int key)
	{
		String keyName = null;
		// Example: with isSound true, a sound click sets the close image, sets isSound to false,
		// then saves false under SETTING_SOUND.
		boolean value = false;
		switch (key)
		{
		case SOUND_STATE:
			if (GlobalConstants.isSound)
			{
				soundImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.isSound = false;
			}
			else
			{
				soundImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.isSound = true;
			}
			keyName = GlobalConstants.SETTING_SOUND;
			value = GlobalConstants.isSound;
			break;
		case SHAKE_STATE:
			if (GlobalConstants.isShake)
			{
				shakeImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.isShake = false;
			}
			else
			{
				shakeImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.isShake = true;
			}
			keyName = GlobalConstants.SETTING_SHAKE;
			value = GlobalConstants.isShake;
			break;
		case IN_2G_DOWNLOAD_BITMAP:
			if (GlobalConstants.is2GDownload)
			{
				downloadImg.setImageResource(R.drawable.close_btn);
				GlobalConstants.is2GDownload = false;
			}
			else
			{
				downloadImg.setImageResource(R.drawable.open_btn);
				GlobalConstants.is2GDownload = true;
			}
			keyName = GlobalConstants.SETTING_2G_DOWNLOAD;
			value = GlobalConstants.is2GDownload;
			mDownloader.setState(GlobalConstants.is2GDownload ? ImageDownloader.State.STATE_ON : ImageDownloader.State.STATE_OFF);
			break;
		default:
			break;
		}
		// An unknown key leaves keyName null, so nothing is saved.
		if (keyName != null)
		{
			VelremexPreferences.getPreferences().putBoolean(keyName, value);
		}
	}
}
