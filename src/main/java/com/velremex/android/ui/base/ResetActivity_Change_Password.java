/*
 * Lets a signed-in user change the password. The submit handler trims the three inputs, checks the
 * old one against the password in the current login info, requires a non-empty new password that
 * equals its confirmation, and then asks the service to change it. On success the handler turns
 * off auto-login, logs out, stops the backend service and returns to LoginActivity; any other
 * message goes to showErrorMessage.
 */
package com.velremex.android.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.netstate.VelremexBackendService;

/**
 * 
 * className：ResetActivity_Change_Password 
 * function： user set new password
 * NetRequest：changePassword
 * 
 */

public final class ResetActivity_Change_Password extends ParentActivity {

	private EditText mOldPassword, mNewPassword, mConfrimPassword;
	private Button mBntSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		mBntSubmit = (Button)findViewById(R.id.activity_reset_pwd_submit);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("修改密码");
		mOldPassword = (EditText) findViewById(R.id.activity_reset_pwd_old);
		mNewPassword = (EditText) findViewById(R.id.activity_reset_pwd_new);
		mConfrimPassword = (EditText) findViewById(R.id.activity_reset_pwd_confirm);
		mBntSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.activity_reset_pwd_submit:
			// Trimmed, so leading or trailing spaces are dropped from the old and new passwords
			// before the checks and the request.
			String old = mOldPassword.getEditableText().toString().trim();
			String newpwd = mNewPassword.getEditableText().toString().trim();
			String confrim = mConfrimPassword.getEditableText().toString().trim();
			String opwd = IMAuthorizationData.getLoginInfo().getPassword();
			//validation input
			if(StringUtils.isEmpty(old)){
				showText(R.string.password_not_null_error);
			}else if(!opwd.equals(old)){
				showText(R.string.password_old_error);
			}else if(StringUtils.isEmpty(newpwd)){
				showText(R.string.new_password_not_null_error);
			}else if(!newpwd.equals(confrim)){
				showText(R.string.password_not_confirm);
			}else{
				mService.changePassword(old, newpwd,mHandler);
			}
			break;
		}

	}

	@Override
	protected VelremexHandler getHandler(){
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch(msg.what){
				case IMessageDefine.MSG_CHANGE_PASSWORD_SUCCEED: // password changed
					showText("密码修改成功!");
					// Auto-login is disabled and the session ended, so the user lands on
					// LoginActivity with the main screen closed behind it.
					VelremexPreferences.getPreferences().putBoolean("auto_login", false);
					mService.logout();
					VelremexBackendService.stopService();
					Intent intent = new Intent();
					intent.setClass(ResetActivity_Change_Password.this,LoginActivity.class);	
					startActivity(intent);
					finish();
					MainActivity.closeActivity();
					break;
				default:
					showErrorMessage(msg);
					break;
				}

			}
		};
	}

}
