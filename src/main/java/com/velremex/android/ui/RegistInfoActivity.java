/*
 * Runs the last step of registration. It collects a nickname and password for the account and
 * verify code passed in by the previous screen, then submits them. After a successful registration
 * it logs in automatically and stores the login details. onClick checks the inputs and calls
 * registerUser with mHandler. Each server result comes back as a message to the handler built in
 * getAppHandler. A registration success queues a login on that same handler, and a login success
 * switches to the main screen. The handler reads the password from the input field again each
 * time, so the field must still hold it.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.bean.LocalUser;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.LocalUserDao;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.util.NetworkUtil;

/**
 * 输入昵称 密码
 */
@InjectLayout(layout = R.layout.ac_regist_info_layout)
public final class RegistInfoActivity extends AppFlowActivity {

	/**
	 * Intent extra key for the account being registered; RegistVerifyCodeActivity fills it when it
	 * opens this screen.
	 */
	public static final String REGIST_ACCOUNT = "_regist_account";

	/**
	 * Intent extra key for the verify code that the server already accepted on the previous
	 * screen; it is sent again with the registration.
	 */
	public static final String REGIST_VERIFY_CODE = "_regist_verify_code";

	String account;

	String verifyCode;

	@InjectView(id = R.id.regist_info_nickname)
	EditText nicknameInput;

	@InjectView(id = R.id.regist_info_password)
	EditText passwordInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		disableRightButton();
		setTitleText("设置密码");
		account = findString(REGIST_ACCOUNT);
		verifyCode = findString(REGIST_VERIFY_CODE);
		// Focus and keyboard are deferred by 400 ms, so the request runs after onCreate has
		// returned rather than during it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				passwordInput.requestFocus();
				VelremexUtils.showVirtualKeyPad(RegistInfoActivity.this, passwordInput);
			}
		}, 400L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.regist_info_bnt_ok:
			// Both inputs are trimmed, so surrounding spaces are neither counted nor sent. Checks
			// run in order (password empty, password format, nickname empty, nickname length,
			// network), and the first one that fails shows a toast and stops. For example,
			// "abcdefg" has 7 characters and is rejected, while "abcdef" passes.
			String nick = nicknameInput.getEditableText().toString().trim();
			String pwd = passwordInput.getEditableText().toString().trim();
			if (StringUtils.isEmpty(pwd)) {
				showShortToast("请输入密码");
			} else if(!StringUtils.isPassword(pwd)){
				showShortToast("密码格式错误");
			} else if (StringUtils.isEmpty(nick)) {
				showShortToast("请输入昵称");
			} else if (nick.length() > 6){
				showShortToast("昵称长度不能超过6");
			} else if (!NetworkUtil.isNetworkConnected()) {
				showShortToast("暂时没有网络信号或数据连接");
			} else {
				// The registration request is asynchronous; its outcome arrives as
				// MSG_REGISTER_SUCCEED or MSG_REGISTER_FAILED in the handler below.
				VelremexUtils.hideVirtualKeyPad(this, nicknameInput);
				SystemComponent.defaultComponent()
						.registerUser(mHandler, account, pwd, verifyCode, nick);
			}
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
				case IMessageDefine.MSG_REGISTER_SUCCEED:
					showShortToast("注册成功,正在登录...");
					// The password is re-read and trimmed here, the same way as at submission,
					// because this handler has no copy of the submitted value.
					final String pwd = passwordInput.getEditableText().toString().trim();
					RegistActivity.isRegisted = true;
					// Blanks the saved registration inputs under these preference keys once
					// registration has succeeded.
					VelremexPreferences.getPreferences().putString("_key_register_input_phone_account", "");
					VelremexPreferences.getPreferences().putString("_key_register_input_email_account ", "");
					//延时进入登录
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The login result comes back to this same handler as
							// MSG_LOGIN_SUCCEED, MSG_LOGIN_FAILED or one of the XMPP error codes.
							IMProxyImpl.defaultComponent().login(account, pwd, true,mHandler);
						}
					}, 300L);
					
					break;
				case IMessageDefine.MSG_REGISTER_FAILED:
					showShortToast( "注册失败");
					break;
				case IMProxyImpl.MSG_XMPP_ERROR_CONNECT:
					showShortToast("连接服务器错误");
					break;
				case IMessageDefine.MSG_LOGIN_SUCCEED:
					LocalUser user = new LocalUser();
					String name = account;
					String password = passwordInput.getEditableText().toString().trim();
					VelremexPreferences pf =VelremexPreferences.getPreferences();
					// Credentials are saved for auto login only when the account contains no
					// uppercase "V". "abc" is stored, while "Vabc" is not stored but still goes to
					// the main screen.
					if (name.indexOf("V")<0) {
						user.setUsername(name);
						pf.putString("_key_auto_login_account", name);
						user.setRememberPwd("1");
						user.setPassword(password);
						pf.putString("_key_auto_login_pwd", password);
						LocalUserDao.defaultDao().saveOrUpdate(user);
					}
					AppActivityManager.switchMainActivity(RegistInfoActivity.this, true, true);
					break;
				case IMessageDefine.MSG_LOGIN_FAILED:
					showShortToast("登录失败，请稍后再试");
					break;
				case IMProxyImpl.MSG_XMPP_ERROR_AUTHORIZED:
					// Shows the text carried in msg.obj when there is one, otherwise a default
					// login-failed text.
					String str = msg.obj != null ? msg.obj.toString() : "登录失败";
					showShortToast(str);
					break;
				default:
					break;
				}
			}
		};
	}
}
