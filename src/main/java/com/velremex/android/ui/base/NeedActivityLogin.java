/*
 * Login screen for users who must sign in. It checks that username and password are non-empty,
 * switches login_type to normal and sends the login request. The handler from getHandler reacts to
 * the result: success restarts MainActivity, and failure restores the previous login_type and
 * shows an error. The register button clears the activity stack before opening RegistActivity.
 */
package com.velremex.android.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.exception.ApiException;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.im.IMAuthorizationProxy;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public final class NeedActivityLogin extends ParentActivity {


	EditText uName;
	EditText uPwd;
	/**
	 * Holds login_type as it was before the current attempt, so either failure case can put it
	 * back.
	 */
	private int previousLoginType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.need_login_layout);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("登陆");
		uName = (EditText) findViewById(R.id.need_login_username);
		uPwd = (EditText) findViewById(R.id.need_login_passwordtxt);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.need_login_login:
			String username = uName.getText().toString();
			String password = uPwd.getText().toString();
			// The keypad is hidden before validation, so it closes whether or not the input
			// passes.
			VelremexUtils.hideVirtualKeyPad(this, uName);
			// The username is checked first, so if both fields are empty only the username error
			// is shown.
			if (StringUtils.isEmpty(username)) {
				showText(R.string.username_not_null_error);
			} else if (StringUtils.isEmpty(password)) {
				showText(R.string.password_not_null_error);
			} else {
				// login_type becomes USER_TYPE_NORMAL before the request is sent and is restored if
				// the login then fails.
				previousLoginType = ApplicationContext.login_type;
				ApplicationContext.login_type = VelremexConfig.USER_TYPE_NORMAL;
				IMAuthorizationProxy loginProxy = IMAuthorizationProxy.getAuthorizationProxy();
				LoginInfo info = new LoginInfo(username, password, true, true);
				info.setClientversion(getVersion());
				info.setLogintype("0");
				loginProxy.loginByNormal(info, false, mHandler);
			}
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.need_login_regist:
			// After the stack is cleared, this screen is tracked again, so it is the only tracked
			// activity when registration opens.
			VelremexActivityManager.clearAllStack();//清理所有activity
			VelremexActivityManager.addActivity(this);
			Intent intent = new Intent();
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Each call builds a new handler bound to this activity. Message codes other than the three
	 * below are ignored.
	 */
	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this){
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_LOGIN_SUCCEED:
					// For MSG_LOGIN_SUCCEED, the running MainActivity and all tracked activities are closed and a
					// fresh MainActivity is started, so it rebuilds its tabs.
					MainActivity.closeActivity();//关闭程序
					Intent intent = new Intent();
					intent.setClass(NeedActivityLogin.this, MainActivity.class);
					NeedActivityLogin.this.startActivity(intent);
					NeedActivityLogin.this.finish();
					break;
				case IMessageDefine.MSG_LOGIN_FAILED:
					ApplicationContext.login_type = previousLoginType;
					NeedActivityLogin.this.showText("登陆失败");
					break;
				case ApiException.ACCOUNT_USER_PASSWORD_ERROR:
					// For ACCOUNT_USER_PASSWORD_ERROR, obj carries an ApiException whose message is shown.
					ApplicationContext.login_type = previousLoginType;
					ApiException ex = (ApiException) msg.obj;
					NeedActivityLogin.this.showText(ex.getMessage());
					break;
				}
				
			}
		};
		
	}

}
