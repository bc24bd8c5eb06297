/*
 * Runs the last step of password recovery. It takes a new password and sends it, with the phone
 * number and verify code from the intent extras, through SystemComponent.findPassword. The outcome
 * comes back to mHandler. On success it starts LoginActivity, finishes this screen and calls
 * AppActivityManager.finishAllActivity. This screen sets its layout with setContentView and looks
 * up its view by hand in setView.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;

public final class ResetPasswordActivity extends AppFlowActivity {

	private String phoneNumber;

	private String verifyCode;

	private String password;

	private EditText passwordEdt;

	public static final String KEY_PHONE = "_key_phone";

	public static final String KEY_VERIFY_CODE = "_key_verify_code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modify_password_for_forget);
		verifyCode = findString(KEY_VERIFY_CODE);
		phoneNumber = findString(KEY_PHONE);
		setView();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the layout set there.
	 */
	public void setView() {
		passwordEdt = (EditText) this
				.findViewById(R.id.activity_reset_phone02_password);
		enableLeftButton();
		setTitleText(R.string.change_password);
		disableRightButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.activity_reset_phone02_done:
			// Unlike registration, the password is not trimmed. Checks run in order (password
			// empty, password format, phone, verify code), and the first one that fails shows its
			// string resource as a toast.
			password = passwordEdt.getText().toString();
			if (StringUtils.isEmpty(password)) {
				showShortToast(getResources().getString(R.string.password_not_null_error));
			} else if(!StringUtils.isPassword(password)){
				showShortToast(getResources().getString(R.string.password_format_error));
			} else if(StringUtils.isEmpty(phoneNumber)){
			  showShortToast(getResources().getString(R.string.phone_null));
			} else if (StringUtils.isEmpty(verifyCode)){
				showShortToast(getResources().getString(R.string.test_number_null));
			} else {
				// The result arrives as MSG_CHANGE_PASSWORD_SUCCEED or MSG_CHANGE_PASSWORD_FAILED
				// in the handler below.
				SystemComponent.defaultComponent().findPassword(mHandler, phoneNumber, password, verifyCode);
			}
			break;	
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_CHANGE_PASSWORD_SUCCEED:
					showShortToast("密码修改成功");
					// LoginActivity is started before this screen finishes and before
					// finishAllActivity is called.
					final Intent intent = new Intent(ResetPasswordActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finishWithAnim();
					AppActivityManager.finishAllActivity();
					break;
				case IMessageDefine.MSG_CHANGE_PASSWORD_FAILED:
					// The failure text is left to showErrorMessage, which receives the whole
					// message.
					showErrorMessage(msg);
					break;
				default:
					break;
				}
			}
		};
	}
}
