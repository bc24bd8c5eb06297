/*
 * Binds a phone number or email address to the account using a verification code. The isPhone
 * intent extra decides which of the two formats is validated and which hints are shown. The code
 * button checks the account through SystemComponent. On MSG_VERIFY_ACCOUNT_SUCCEED the handler
 * requests the code, and on MSG_APPLY_VERIFY_CODE_SUCCEED it starts a countdown thread that posts
 * MSG_WAIT each second for two minutes before re-enabling the button. The bind button validates
 * both fields and calls bindAccount; success returns RESULT_OK and closes the screen.
 */
package com.velremex.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.bean.ResultObject;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

public final class BindAccountActivity extends AppFlowActivity {
	
	private Button bindButton ;
	private EditText phoneEdt;
	private EditText verifyEdt;
	private Button  bntApplyCode;
	private TextView lableTextView;
	/**
	 * 2 * 60000 ms = 120000 ms, two minutes, which matches the 120 the countdown starts from.
	 */
	final int WaitTime = 2*60000;
	/**
	 * For MSG_WAIT, arg1 carries the seconds left, or -1 when the countdown is over.
	 */
	static final int MSG_WAIT = 10;
	private boolean isPhone = false;
	public static final String KEY_BIND_IS_PHONE = "_key_bind_is_phone"; //"绑定的是否为手机"
	/**
	 * The countdown loop runs only while this is true; onDestroy clears it.
	 */
	private boolean mStart;
	/**
	 * Non-null while a countdown runs, so a repeated success message does not start a second
	 * thread.
	 */
	private Thread wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the find-password layout; display() relabels it for binding.
		setContentView(R.layout.ac_find_password);
		setView();
		mStart  = true;
		AppActivityManager.addActivity(this);
	}

	public void setView() {
		setTitleText("绑定账号");
		disableRightButton();
		enableLeftButton();
		// With no extra, the screen defaults to email mode.
		isPhone = getIntent().getBooleanExtra(KEY_BIND_IS_PHONE, false);

		display();
	}

	public void display() {
		lableTextView = (TextView) findViewById(R.id.label_one);
		phoneEdt = (EditText) findViewById(R.id.activity_find_password_phone);
		verifyEdt = (EditText) findViewById(R.id.activity_find_password_verify);
		bntApplyCode = (Button) findViewById(R.id.bnt_apply_verify_code);
		bindButton = (Button) findViewById(R.id.activity_find_password_bnt);
		if (isPhone) {
			phoneEdt.setHint("请输入手机号码");
		} else {
			phoneEdt.setHint("请输入邮箱账号");
		}

		bindButton.setText("绑定");
		lableTextView.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.activity_find_password_bnt:	//绑定
			
			String verifyCode=verifyEdt.getText().toString();
			String phoneNumber = phoneEdt.getText().toString();
			VelremexUtils.hideVirtualKeyPad(this, verifyEdt);
			if (StringUtils.isEmpty(phoneNumber)) {
				if (isPhone)
					showShortToast("手机号码不能为空");
				else {
					showShortToast("邮箱账号不能为空");
				}

				return;
			}
			// In phone mode the number must pass isPhone. Email mode skips this check and is
			// checked by the block below.
			if (!isPhone || StringUtils.isPhone(phoneNumber)) {

			} else {
				showShortToast("手机号格式不对");
				return;
			}
			if (!isPhone) {
				if (StringUtils.isEmail(phoneNumber)) {

				} else {
					showShortToast("邮箱格式错误");
					return;
				}
			}
			if (StringUtils.isEmpty(verifyCode)) {
				showShortToast(getResources().getString(R.string.test_number_null));
				return;
			}
			
			// The outcome returns as MSG_BIND_ACCOUNT_SUCCEED or MSG_BIND_ACCOUNT_FAILED.
			SystemComponent.defaultComponent().bindAccount(mHandler, phoneNumber, verifyCode);

			break;
			
			
		case R.id.bnt_apply_verify_code:					// 获取验证码，并重制发送验证码
			String phone = phoneEdt.getText().toString();
			VelremexUtils.hideVirtualKeyPad(this, phoneEdt);
			if (StringUtils.isEmpty(phone)) {
				if (isPhone)
				showShortToast(getResources().getString(R.string.phone_null));
				else {
					showShortToast(getResources().getString(R.string.email_null));
				}
				return;
			}
			if (!StringUtils.isPhone(phone) && isPhone) {
				showShortToast("请输入正确的手机号码");
				return;
			}
			if (!StringUtils.isEmail(phone) && !isPhone) {
				showShortToast("请输入正确的邮箱账号");
				return;
			}
			
			SystemComponent.defaultComponent().checkAccountAndApplyVerifyCode(
					phone, mHandler, isPhone, "bind");
			
			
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

				case IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED:	// 验证码已发送
					showShortToast("验证码已发送，请查收");
					// The button stays unclickable until MSG_WAIT arrives with -1.
					bntApplyCode.setClickable(false);
					if (wait == null) {
						final long enter = System.currentTimeMillis();
						wait = new Thread(new Runnable() {

							@Override
							public void run() {
								// The displayed count drops by one per loop, but the loop ends on
								// elapsed wall time, not when time reaches zero.
								int time = 120;
								// 小于两分钟
								while (mStart && 
										System.currentTimeMillis() - enter < WaitTime) {
									// Updates are posted through mHandler rather than touching the
									// button from this thread.
									mHandler.obtainMessage(MSG_WAIT, time--, 0).sendToTarget();
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Clearing wait lets a later code request start a fresh countdown.
								// The -1 message restores the button.
								wait = null;
								mHandler.obtainMessage(MSG_WAIT, -1, 0).sendToTarget();
							}
						});
						wait.start();
					}		// 2分钟      
					break;

				case IMessageDefine.MSG_SEND_EMAIL_FAILED:
					showErrorMessage(msg);
					break;
					
				case IMessageDefine.MSG_BIND_ACCOUNT_SUCCEED:	// 绑定成功
					showShortToast("绑定成功");
					setResult(RESULT_OK);
					finishWithAnim();
					break;
					
				case IMessageDefine.MSG_BIND_ACCOUNT_FAILED:	// 绑定失败
					ResultObject result=(ResultObject) msg.obj;
					// Result code 3 is reported as the account already being bound.
					if (result.getCode()==3) {
						showShortToast("账号已被绑定");
					}else {
						showShortToast("绑定失败");
					}
					
					break;
					
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED:	// 申请验证码失败
					String message = "申请验证码失败";
					if (msg.obj instanceof ResultObject) {
						message = ((ResultObject)msg.obj).getContent();
						// A content value of "6" shows the too-frequent toast. Any other
						// ResultObject content is shown as-is, and the default text is used for
						// other failures.
						if("6".equals(message)) {
							showShortToast("验证码发送过于频繁");
							break;
						}
					}
					showShortToast(message);
					break;
				case MSG_WAIT: 	// 等待2分钟
					if (msg.arg1 >= 0) {
						bntApplyCode.setText("请稍等. "+msg.arg1);
					} else {
						bntApplyCode.setClickable(true);
						bntApplyCode.setText("获取验证码");
					}
					break;
				case IMessageDefine.MSG_VERIFY_ACCOUNT_SUCCEED:
					// The code is requested 200 ms after the account check passes, using whatever
					// is in the field at that moment.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							SystemComponent.defaultComponent().getVerifyCodeResgister(
									phoneEdt.getText().toString(), mHandler, "bind");
							
						}
					}, 200);
					break;
				case IMessageDefine.MSG_VERIFY_ACCOUNT_FAILED:					// 账号已被注册
					showShortToast("账号已被注册，不能绑定");
					break;
				case IMessageDefine.MSG_APPLY_VERIFY_CODE_ISRIGHT_FAILED:
					showShortToast("验证码错误，请重新输入");
					break;
					
				case IMessageDefine.MSG_SEND_EMAIL_SUCCEED:
					showShortToast("密码重置已发送到邮箱，请查收");
					finishWithAnim();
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
		// The countdown thread sees this at its next check, within about one second, and then
		// exits.
		mStart = false;
		wait = null;
	}
	@Override
	protected void onStart() {
		super.onStart();		

		// Focusing and showing the keyboard are delayed 500 ms after start.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				phoneEdt.requestFocus();
				InputMethodManager manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示输入法
				manager.showSoftInput(phoneEdt, 0);
				
			}
		}, 500);

	
}
}
