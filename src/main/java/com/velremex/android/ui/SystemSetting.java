/*
 * Settings screen. onCreate reads three switches (sound, vibration, image download) from
 * VelremexPreferences, each defaulting to true. It hides the logout button when no account is
 * logged in, and the security row when the account id is negative. Each toggle flips a static flag
 * on VelremexPreferences, redraws its icon and stores the new value. The download toggle also
 * switches the image downloader on or off. Other taps log out, open the security or about screens,
 * or close this one.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.cache.ImageDownloader;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 设置 界面
 * 
 * @描述：设置 界面
 */
@InjectLayout(layout = R.layout.ac_settings)
public class SystemSetting extends AppFlowActivity {
	@InjectView(id = R.id.activity_setting_key_sound)
	private ImageView setSoundImageView; // 声音的状态
	@InjectView(id = R.id.activity_setting_key_shake)
	private ImageView setShakeImageView; // 震动的状态
	@InjectView(id = R.id.activity_setting_2g_download_bitmap)
	private ImageView setDownloadImageView; // 下载图片的状态

	@InjectView(id = R.id.exit_login, onClick = "this")
	private Button bntLogout;

	@InjectView(id = R.id.secure_secret, onClick = "this")
	private RelativeLayout secureLayout;
	@InjectView(id = R.id.input_item_title, parent = "secureLayout")
	private TextView secureTitle;

	@InjectView(id = R.id.about_velremex, onClick = "this")
	private RelativeLayout aboutLayout;
	@InjectView(id = R.id.input_item_title, parent = "aboutLayout")
	private TextView aboutTitle;

	private VelremexPreferences pf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		InjectCore.injectUIProperty(this);
		setHeadTopBar();

		setView();

		// An empty login account means nobody is logged in, so there is nothing to log out of.
		if (StringUtils.isEmpty(IMProxyImpl.getLoginAccount())) { // 未登录状态
			bntLogout.setVisibility(View.GONE);
		} else {
			bntLogout.setVisibility(View.VISIBLE);
		}

		// Each key defaults to true when it has never been stored, so a fresh install shows all
		// three switches as open.
		pf = VelremexPreferences.getPreferences();
		// 设置声音的状态
		boolean open = pf.getBoolean("setting_sound",
				true);
		if (open) {
			setSoundImageView.setImageResource(R.drawable.ic_open_image);
		} else {
			setSoundImageView.setImageResource(R.drawable.ic_close_image);
		}
		// 设置震动的状态
		open = pf.getBoolean("setting_shake", true);
		if (open) {
			setShakeImageView.setImageResource(R.drawable.ic_open_image);
		} else {
			setShakeImageView.setImageResource(R.drawable.ic_close_image);
		}
		// 设置下载图片的状态
		open = pf.getBoolean("setting_getimg", true);
		if (open) {
			setDownloadImageView.setImageResource(R.drawable.ic_open_image);
		} else {
			setDownloadImageView.setImageResource(R.drawable.ic_close_image);
		}
	}

	private void setView() {
		// A negative account id is treated as a guest, and guests have no security settings to
		// open.
		if (IMProxyImpl.getAccount() < 0) { // 如果是游客
			secureLayout.setVisibility(View.GONE);
		}
		secureTitle.setText("安全与隐私");
		aboutTitle.setText("关于途图乐");
	}

	/**
	 * 初始化头部布局
	 */
	private void setHeadTopBar() {

		this.enableLeftButton();
		this.setTitleText("设置");
		this.setTitleTextColor(Color.BLACK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_setting_key_sound: // 声音设置
			// The icon is picked from the flag before it flips. Example: isSoundOpen true shows
			// the closed icon, then the flag becomes false and false is stored.
			setSoundImageView
					.setImageResource(VelremexPreferences.isSoundOpen ? R.drawable.ic_close_image
							: R.drawable.ic_open_image);
			VelremexPreferences.isSoundOpen = !VelremexPreferences.isSoundOpen;
			pf.putBoolean("setting_sound",
					VelremexPreferences.isSoundOpen);
			break;
		case R.id.activity_setting_key_shake: // 震动设置
			setShakeImageView
					.setImageResource(VelremexPreferences.isShakeOpen ? R.drawable.ic_close_image
							: R.drawable.ic_open_image);
			VelremexPreferences.isShakeOpen = !VelremexPreferences.isShakeOpen;
			pf.putBoolean("setting_shake",
					VelremexPreferences.isShakeOpen);
			break;
		case R.id.activity_setting_2g_download_bitmap: // 2g网络下是否下载大图
			setDownloadImageView
					.setImageResource(VelremexPreferences.isDownOpen ? R.drawable.ic_close_image
							: R.drawable.ic_open_image);
			VelremexPreferences.isDownOpen = !VelremexPreferences.isDownOpen;
			pf.putBoolean("setting_getimg",
					VelremexPreferences.isDownOpen);
			// Unlike the other two switches, this one also changes live behaviour right away by
			// setting the downloader's state.
			mDownloader.setState(VelremexPreferences.isDownOpen ? ImageDownloader.State.STATE_ON : ImageDownloader.State.STATE_OFF);
			break;
		//注销登录
		case R.id.exit_login:
			// Logs out, then closes the settings screen.
			IMProxyImpl.defaultComponent().logout(true);
			finishWithAnim();
			break;
		//安全与隐私界面
		case R.id.secure_secret:
			Intent i = new Intent();
			i.setClass(this, SecureAndSecretActivity.class);
			AppActivityManager.startActivityWithAnim(this, i);
			break;
		//关于途图乐
		case R.id.about_velremex:
			Intent a = new Intent();
			a.setClass(this, AboutActivity.class);
			AppActivityManager.startActivityWithAnim(this, a);
			break;
		//返回
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		}
	}
}
