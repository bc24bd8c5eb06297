/*
 * Completes phone registration with the number and verification code passed in by RegistActivity,
 * asking the user to type a password twice. Once both fields are filled and match, it sends a
 * RegistrationInfo built from phone, code and password to the service. On login success the
 * handler saves the phone number as the default account with auto-login on and offers to open the
 * profile editor. Login or register failures show the server's text, or a generic error when none
 * is given.
 */
package com.velremex.android.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.userinfo.UserInfoActivity;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.OnMyClickListener;

public class RegistActivity_Phone extends ParentActivity {

	private EditText passwordEdt, repeatPasswordEdt;
	private String password, repeatPassword,phone,verifyCode;
	/**
	 * Intent extra keys; RegistActivity puts these same literal strings when it starts this
	 * screen.
	 */
	public static final String KEY_PHONE = "_key_phone";
	public static final String KEY_VERIFY_CODE = "_key_verify_code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_phone02);
		// Read once here and kept for the request in registCheck; neither value is shown or
		// editable on this screen.
		verifyCode = findString(KEY_VERIFY_CODE);
		phone = findString(KEY_PHONE);
		setView();
	}

	/**
	 * function：set title and title button
	 * parameter：NULL
	 * return：NULL
	 */
	public void setView() {
		setTitleText(R.string.user_regsit);
		enableLeftButtonText();
		disableRightButton();

		passwordEdt = (EditText) findViewById(R.id.activity_regist_phone02_password);
		repeatPasswordEdt = (EditText) findViewById(R.id.activity_regist_phone02_repeat_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_regist_phone02_regist_btn:
			// The login type is set to normal before each registration attempt.
			ApplicationContext.login_type = VelremexConfig.USER_TYPE_NORMAL;
			registCheck();
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		}

	}

	/**
	 * registCheck:(Regist action Procedure). 
	 * parameter：NULL
	 * return：NULL
	 */
	public void registCheck() {
		password = passwordEdt.getText().toString();
		repeatPassword = repeatPasswordEdt.getText().toString();
		// Only emptiness and equality are checked here; unlike the email flow there is no minimum
		// length check.
		if (StringUtils.isEmpty(password) || StringUtils.isEmpty(repeatPassword)) {
			showText(R.string.password_not_null_error);
		} else if (!password.equals(repeatPassword)) {
			showText(R.string.ispassword_equal);
		} else {
			// Uses the three-argument constructor, whereas the email flow passes only address and
			// password.
			RegistrationInfo info = new RegistrationInfo(phone,verifyCode,password);
			mService.registerUser(info,mHandler);
		}
	}

	/**
	 * function： receives message and do operations according to what type message it is.
	 */
	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_LOGIN_SUCCEED:// 登陆成功
					// The phone number serves as the account name for the stored login settings.
					String username = phone;
					VelremexPreferences pf = VelremexPreferences
							.getPreferences();
					PropertiesManager.getInstance().set(username, "username",
							username);
					PropertiesManager.getInstance().set(username, "remember",
							"true");
					PropertiesManager.getInstance().set(username, "password",
							password);
					pf.putBoolean("auto_login", true);
					PropertiesManager.getInstance().set(username, "loginState",
							"false");
					PropertiesManager.getInstance().set("app", "isUsed", "true");
					PropertiesManager.getInstance().set("app",
							"default_account",username);
					MyDialog dialog = new MyDialog(RegistActivity_Phone.this, 5,
							new OnMyClickListener() {
								@Override
								public void onButtonClick(int bt) {
									// OK opens UserInfoActivity in edit mode and closes all
									// tracked activities; cancel goes to the main screen.
									if (bt == MyDialog.BUTTON_OK) {
										Intent infoIntent = new Intent();
										infoIntent
												.putExtra("_key_activity_mode", ACTIVITY_STATUS_EDIT);
										infoIntent.putExtra("_key_account",IMAuthorizationData.getVelremexUser().getUsername());
										infoIntent.setClass(RegistActivity_Phone.this, UserInfoActivity.class);
										startActivity(infoIntent);
										finish();
										VelremexActivityManager.finishAllActivity();
									} else {
										VelremexActivityManager.enterMainActivity(RegistActivity_Phone.this,true);
									}

								}
							});
					dialog.setMessage("注册成功,开始完善个人资料?");
					dialog.show();
					break;
				// Both failure kinds show the ResultObject content when present, and otherwise a
				// generic error.
				case IMessageDefine.MSG_LOGIN_FAILED: // login fail
				case IMessageDefine.MSG_REGISTER_FAILED: // register fail
					String errorContent = "操作失败!"; 
					if(msg.obj instanceof ResultObject){
						errorContent = ((ResultObject)msg.obj).getContent();
					}
					showText(errorContent);
				break;
				}
			}
		};
	}
}
