/*
 * Splash screen that makes sure a visitor account and category data exist before moving on. A
 * missing visitor is generated in the background and saved by the first handler. With stored
 * category data the logo stays for LOGO_TIME. Without it, home info is loaded and the success
 * message works out the remaining delay from enter. nextActivity then opens the user guide at once
 * or switches to the main screen after the delay.
 */
package com.velremex.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.velremex.android.ui.R;
import com.velremex.android.ui.my.UserGuideActivity;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.Visitor;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.SystemDao;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.StringUtils;

import java.util.List;

/**
 * 应用Logo Activity
 * 
 */
public final class AppLogoActivity extends AppBaseActivity {

	/**
	 * Time in ms the logo stays on screen before the main screen follows.
	 */
	final static int LOGO_TIME = 2000;

	// 进入时间
	long enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_logo_layout);
		// 访客
		String vistor = VelremexPreferences.getPreferences().getString("_key_visitor_account");
		AppHandler handler = new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_VISITOR_LOGIN_SUCCEED:
					// 保存访客信息
					Visitor vis = (Visitor) msg.obj;
					VelremexPreferences pf = VelremexPreferences.getPreferences();
					pf.putString("_key_visitor_account", vis.getId());
					pf.putString("_key_visitor_name", vis.getName());
					break;
				default:
					break;
				}
			}
		};
		if (StringUtils.isEmpty(vistor)) {
			// Visitor creation runs without a progress dialog.
			handler.showProgressDialog(false);
			SystemComponent.defaultComponent().generateVisitor(handler);
		}
		enter = System.currentTimeMillis();
		// 检测分类信息完整，跳过加载，显示Logo界面
		List<JourneyParam.Classify> list = SystemDao.defaultDao().queryClassify();
		// With no classify data, home info is loaded behind a dialog and code MSG_HOME_API_SUCCEED moves on.
		// Otherwise the logo stays for LOGO_TIME.
		if (list == null || list.isEmpty()) {
			mHandler.showProgressDialog(true);
			mHandler.setMessageText("初始化, 请耐心等待...");
			SystemComponent.defaultComponent().loadHomeInfo(mHandler);
		} else {
			nextActivity(LOGO_TIME);
		}
	}

	private void nextActivity(int delay) {
		String guid = VelremexPreferences.getPreferences().getString("_key_guide");
		// Only the exact stored value v2.0.0 skips the guide; the guide path ignores the delay and
		// finishes this activity right away.
		if (StringUtils.isEmpty(guid) || !guid.equals("v2.0.0")) {
			Intent intent = new Intent();
			intent.setClass(this, UserGuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 延迟转入Main界面
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AppActivityManager.switchMainActivity(AppLogoActivity.this, true, true);
				}
			}, delay);
		}

	}

	@Override
	protected AppHandler getAppHandler() {
		AppHandler handler = new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_HOME_API_SUCCEED:
					// Records when home info was last loaded.
					VelremexPreferences.getPreferences().putLong("_home_time_code", System.currentTimeMillis());
					// Milliseconds since onCreate. Elapsed 500 gives a delay of 1500, while elapsed
					// 2500 (over LOGO_TIME) gives 0.
					int time = (int) (System.currentTimeMillis() - enter);
					nextActivity(time > LOGO_TIME ? 0 : LOGO_TIME - time);
					break;
				}
			}

		};
		return handler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling super, so the default key handling of the
		// activity is skipped during the splash.
		return false;
	}
}
