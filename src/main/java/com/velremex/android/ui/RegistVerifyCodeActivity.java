/*
 * Runs the verify code step of registration. It tells the user where the code was sent and counts
 * down two minutes before a resend is allowed. It then checks the entered code with the server
 * and, on success, opens RegistInfoActivity with the account and code. A background thread posts
 * an MSG_WAIT message to mHandler every second with the seconds left. The handler shows that
 * number on the resend button and re-enables the button at the final -1. The thread and the screen
 * share two fields: wait, which is non-null while a countdown runs, and mStart, which onDestroy
 * clears to end the loop. The server calls report back through the same handler.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.util.NetworkUtil;

/**
 * 注册验证码填写界面
 */
@InjectLayout(layout = R.layout.ac_verify_code)
public final class RegistVerifyCodeActivity extends AppFlowActivity {
	
	/**
	 * Extra key for the account type; the value "1" selects the phone text in onCreate, and any
	 * other value gets the email text.
	 */
	public static final String KEY_ACCOUNT_TYPE = "_key_register_account_type";
	public static final String REGIST_TYPE_PHONE = "1";

	public static final String REGIST_TYPE_EMAIL = "2";

	public static final String KEY_ACCOUNT = "_key_register_account";

	/**
	 * Message code for countdown ticks; it must differ from every other case value in the
	 * handler's switch.
	 */
	static final int MSG_WAIT = 1000000;

	@InjectView(id = R.id.verify_code_bnt_resend)
	private Button mBntApplyCode;

	private Thread wait = null;

	private boolean mStart;

	/**
	 * 120000 ms, which gives 120 one-second ticks.
	 */
	final int WaitTime = 1000 * 60 * 2;// 2分钟的倒计时

	private String registerAccount;

	private String registerType;

	@InjectView(id = R.id.verify_code_input)
	EditText verifyInput;
	
	@InjectView(id = R.id.input_bottom_line)
	private View inputBottomLine;
	@InjectView(id = R.id.send_again_bottom_line)
	private View sendAgainBottomLine;
	@InjectView(id = R.id.verify_code_type)
	TextView verifyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		disableRightButton();
		setTitleText("填写验证码");
		wait = null;
		// mStart must be true for the countdown loop to run; onDestroy sets it to false.
		mStart = true;
		registerType = findString(KEY_ACCOUNT_TYPE);
		registerAccount = findString(KEY_ACCOUNT);
		if (registerType.equals(REGIST_TYPE_PHONE)) {
			verifyType.setText(String.format(
					"我们已经给你的手机号码+86 %s 发送了一条验证码短信.", registerAccount));
		} else {
			verifyType.setText(String.format(
					"我们已经给你的邮箱 %s 发送了一封验证码邮件.", registerAccount));
		}
		startWaitThread();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				verifyInput.requestFocus();
				VelremexUtils.showVirtualKeyPad(RegistVerifyCodeActivity.this, verifyInput);
			}
		}, 400L);
	}

	private void startWaitThread(){
		// A new countdown starts only when none is running. The button stays unclickable until the
		// final -1 tick. The first tick shows 120 at once, then 119 a second later, and so on. The
		// loop ends once 120000 ms have passed since enter or mStart turns false.
		if (null == wait) {
			mBntApplyCode.setClickable(false);
			final long enter = System.currentTimeMillis();
			wait = new Thread(new Runnable() {
				@Override
				public void run() {
					int count = WaitTime / 1000;
					while (mStart&&System.currentTimeMillis() - enter < WaitTime) {
						// count-- posts the current value, then decrements it.
						mHandler.obtainMessage(MSG_WAIT, count--, 0).sendToTarget();
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Resetting wait lets a later startWaitThread call begin a fresh countdown.
					// The -1 tick then restores the button.
					wait = null;
					mHandler.obtainMessage(MSG_WAIT, -1, 0).sendToTarget();
				}
			});
			wait.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			// Reports RESULT_OK to the caller even when the user backs out with the left button.
			setResult(RESULT_OK);
			finishWithAnim();
			break;
		case R.id.verify_code_bnt_resend:
			if (!NetworkUtil.isNetworkConnected()) {
				showShortToast("暂时没有网络信号或数据连接");
				return;
			}
			// The resend button is only clickable after a countdown has ended, so startWaitThread
			// here starts a new two-minute wait.
			SystemComponent.defaultComponent().getVerifyCodeResgister(registerAccount, mHandler, "reg");
			startWaitThread();
			break;

		case R.id.verify_code_next_btn:
			// The code is kept in a field because the success message reads it later to forward
			// it. It is not trimmed, so it is sent exactly as typed.
			code = verifyInput.getText().toString();
			if (StringUtils.isEmpty(code)) {
				showShortToast("请输入验证码");
			} else if (!NetworkUtil.isNetworkConnected()) {
				showShortToast("暂时没有网络信号或数据连接");
			} else {
				SystemComponent.defaultComponent().verifyCodeIsRight(registerAccount, mHandler, code);
			}
			break;
		default:
			break;
		}
	}

	private String code;

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case MSG_WAIT:
					if (msg.arg1 >= 0) {
						mBntApplyCode.setText("请稍等. " + msg.arg1);
					} else {
						mBntApplyCode.setClickable(true);
						mBntApplyCode.setText("获取验证码");
					}
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED:
					showShortToast("验证码已发送，请查收");
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED:
					showShortToast("验证码获取失败");
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_ISRIGHT_FAILED:
					showShortToast("验证码验证失败,请重试");
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_ISRIGHT_SUCCEED:
					// This screen is not finished, so pressing back on RegistInfoActivity returns
					// here.
					Intent intent = new Intent();
					intent.putExtra(RegistInfoActivity.REGIST_ACCOUNT, registerAccount);
					intent.putExtra(RegistInfoActivity.REGIST_VERIFY_CODE, code);
					intent.setClass(RegistVerifyCodeActivity.this, RegistInfoActivity.class);
					startActivity(intent);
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
		// The thread leaves its loop at the next check, within about a second, and still posts its
		// final -1 tick.
		mStart = false;
		wait = null;
	}
}
