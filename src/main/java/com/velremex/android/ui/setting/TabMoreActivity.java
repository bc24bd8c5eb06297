/*
 * Shows a "more" tab menu whose taps open profile editing, nearby, settings, account and system
 * screens, or log out. The navigation entries start a new activity and leave this one open; only
 * logout finishes it, after clearing auto_login, ending the session and stopping the backend
 * service.
 */
package com.velremex.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.base.LoginActivity;
import com.velremex.android.ui.base.MainActivity;
import com.velremex.android.ui.netstate.VelremexBackendService;
import com.velremex.android.ui.setting.nearby.NearbyMain;
import com.velremex.android.ui.userinfo.UserInfoActivity;

public final class TabMoreActivity extends ParentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_more_layout);
		 disableLeftButton();
		 disableRightButton();
		 setTitleText("更多");
	}

	@Override
	public void onClick(View v) {
		// Ids not listed below are ignored.
		switch(v.getId()) {
		case R.id.activity_setting_quit:
			// Same logout steps as in SettingActivity: the preference is cleared before the
			// session ends, and login is started before this tab and MainActivity close.
			VelremexPreferences.getPreferences().putBoolean("auto_login", false);
			mService.logout();
			VelremexBackendService.stopService();

			Intent loginIntent = new Intent();
			loginIntent.setClass(this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
			MainActivity.closeActivity();
			
			break;
		case R.id.more_person_info:
			//个人资料编辑
			Intent intent = new Intent();
			// Passes edit mode and the signed-in username as extras; the user from
			// IMAuthorizationData is dereferenced without a check.
			intent.putExtra("_key_activity_mode", ACTIVITY_STATUS_EDIT);
			intent.putExtra("_key_account", IMAuthorizationData.getVelremexUser().getUsername());
			intent.setClass(this, UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.more_location: //显示周边
			Intent nearbyIntent = new Intent();
			nearbyIntent.setClass(this, NearbyMain.class);
			startActivity(nearbyIntent);
			break;
		case R.id.more_setting://设置
			Intent settingIntent = new Intent();
			settingIntent.setClass(this, MoreSettingActivity.class);
			startActivity(settingIntent);	
			
			break;
		case R.id.more_account: //账户中心
			Intent accountIntent = new Intent();
			accountIntent.setClass(this, MoreAccountActivity.class);
			startActivity(accountIntent);	
			break;
		case R.id.more_system://系统管理
			Intent systemIntent = new Intent();
			systemIntent.setClass(this, MoreSystemActivity.class);
			startActivity(systemIntent);	
			break;
		}
		
	}

}
