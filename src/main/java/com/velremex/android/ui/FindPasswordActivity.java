/*
 * A password-recovery screen that takes a phone number or email, requests a verification code and
 * checks the code the user enters. Requesting a code takes two steps: checkAccount runs first, and
 * its failure message, unless it is an HTTP execute error, triggers getVerifyCodeResgister 300 ms
 * later for the saved account. After a code is sent, a background thread posts MSG_WAIT about once
 * a second to relabel the button. It stops after 120 s or once onDestroy clears mStart. A correct
 * code opens ResetPasswordActivity with the phone and code.
 */
package com.velremex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.bean.ResultObject;
import com.velremex.component.SystemComponent;
import com.velremex.config.GlobalConstants;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.util.NetworkUtil;

public final class FindPasswordActivity extends AppFlowActivity {
	private EditText phoneEdt;
	private EditText verifyEdt;
	private Button bntApplyCode;
	private String accountString;
	/**
	 * Countdown limit in milliseconds, 120 s.
	 */
	final int WaitTime = 120 * 1000;
	/** 验证码倒计时刷新消息 **/
	static final int MSG_WAIT = 0x0A;
	/**
	 * True from onCreate until onDestroy; the countdown loop runs only while it stays true.
	 */
	private boolean mStart;
	/**
	 * Null when no countdown runs, so a second send success while one is running does not start
	 * another thread.
	 */
	private Thread wait;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_find_password);
		setView();
		mStart = true;
		AppActivityManager.addActivity(this);
	}

	public void setView() {
		setTitleText("找回密码");
		disableRightButton();
		enableLeftButton();
		display();
	}

	public void display() {
		phoneEdt = (EditText) findViewById(R.id.activity_find_password_phone);
		verifyEdt = (EditText) findViewById(R.id.activity_find_password_verify);
		bntApplyCode = (Button) findViewById(R.id.bnt_apply_verify_code);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.bnt_apply_verify_code:
			String account = phoneEdt.getText().toString();
			VelremexUtils.hideVirtualKeyPad(this, phoneEdt);
			if (StringUtils.isEmpty(account)) {
				showShortToast(getResources().getString(R.string.number_null));
				return;
			}
			// Either a phone or an email format is accepted.
			if (!StringUtils.isPhone(account) && !StringUtils.isEmail(account)) {
				showShortToast(getResources().getString(R.string.number_error));
				return;
			}
			if (!NetworkUtil.isNetworkConnected()) {
				showShortToast("暂时没有网络信号或数据连接");
				return;
			}
			accountString = account;
			// Only checks the account. The code request is sent from the handler 300 ms after a
			// reply without code ERROR_HTTP_EXECUTE, using accountString saved above.
			SystemComponent.defaultComponent().checkAccount(account, mHandler, true);
			break;
		// Submit checks phone, format and code in that order, then asks the server; the ISRIGHT
		// messages carry the outcome.
		case R.id.activity_find_password_bnt:
			String verify = verifyEdt.getText().toString();
			String phone = phoneEdt.getText().toString();
			VelremexUtils.hideVirtualKeyPad(this, verifyEdt);
			if (StringUtils.isEmpty(phone)) {
				showShortToast(getResources().getString(R.string.number_null));
				return;
			}
			if (!StringUtils.isPhone(phone) && !StringUtils.isEmail(phone)) {
				showShortToast(getResources().getString(R.string.number_error));
				return;
			}
			if (StringUtils.isEmpty(verify)) {
				showShortToast(getResources().getString(R.string.test_number_null));
				return;
			}

			SystemComponent.defaultComponent().verifyCodeIsRight(phone, mHandler, verify);

			break;

		default:
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				// 申请验证码出错
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED:
					// A ResultObject content of "6" or "5" maps to its own toast. Any other
					// content is shown as it stands, and without a ResultObject the generic text
					// is used.
					String error = "申请验证码失败";
					if (msg.obj instanceof ResultObject) {
						error = ((ResultObject) msg.obj).getContent();
						if ("6".equals(error)) {
							showShortToast("验证码发送过于频繁");
							break;
						}
						if ("5".equals(error)) {
							showShortToast("验证码请求每天不得超过5次");
							break;
						}

					}
					showShortToast(error);
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED:
					showShortToast("验证码已发送，请查收");
					// The button stays unclickable until a MSG_WAIT with a negative arg1 arrives.
					bntApplyCode.setClickable(false);
					if (null == wait) {
						final long enter = System.currentTimeMillis();
						wait = new Thread(new Runnable() {

							public void run() {
								// The count starts at 120 and drops with each post, so the labels
								// run 120, 119, and so on, about once per second until the elapsed
								// time reaches WaitTime.
								int count = 120;
								while (mStart && (System.currentTimeMillis() - enter < WaitTime)) {
									mHandler.obtainMessage(MSG_WAIT, count--, 0).sendToTarget();
									try {
										Thread.sleep(1 * 1000);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Clearing wait lets a later send success start a fresh countdown;
								// the -1 message then restores the button.
								wait = null;
								mHandler.obtainMessage(MSG_WAIT, -1, 0).sendToTarget();
							}
						});
						wait.start();
					}
					break;
				case MSG_WAIT:
					if (msg.arg1 < 0) {
						bntApplyCode.setClickable(true);
						bntApplyCode.setText("获取验证码");
					} else {
						bntApplyCode.setText("请稍等. " + msg.arg1);
					}
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_ISRIGHT_SUCCEED:
					Intent intent = new Intent();
					intent.putExtra("_key_phone", phoneEdt.getText().toString());
					intent.putExtra("_key_verify_code", verifyEdt.getText().toString());
					intent.setClass(FindPasswordActivity.this, ResetPasswordActivity.class);
					startActivity(intent);
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_ISRIGHT_FAILED:
					showShortToast("验证码错误，请重新输入");
					break;
				// A passing account check means no registered account, so only the failure branch
				// below goes on to request a code.
				case IMessageDefine.MSG_VERIFY_ACCOUNT_SUCCEED:
					showShortToast("该账号尚未注册");
					break;
				case IMessageDefine.MSG_SEND_EMAIL_SUCCEED:
					showShortToast("密码重置已发送到邮箱，请查收");
					finish();
					break;
				case IMessageDefine.MSG_SEND_EMAIL_FAILED:
					showErrorMessage(msg);
					break;
				// Expects msg.obj to be a ResultObject; its code decides between a server error
				// toast and the delayed code request with type "rev".
				case IMessageDefine.MSG_VERIFY_ACCOUNT_FAILED:
					ResultObject result = (ResultObject) msg.obj;
					if (result.getCode() == GlobalConstants.ERROR_HTTP_EXECUTE) {
						showShortToast("连接服务器出现异常");
					} else {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								SystemComponent.defaultComponent().getVerifyCodeResgister(accountString, mHandler, "rev");
							}
						}, 300);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown loop exits at its next check, after which the thread still posts its final
		// -1.
		mStart = false;
		wait = null;
	}

	/**
	 * 激活输入框
	 */
	protected void onStart() {
		super.onStart();
		// Focuses the phone field and opens the soft keyboard 500 ms after start.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				phoneEdt.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) FindPasswordActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneEdt, 0);
			}
		}, 500);
	}
}
