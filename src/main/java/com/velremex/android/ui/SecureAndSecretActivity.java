/*
 * Shows the security settings. The password row reads "设置密码" or "修改密码" depending on the login
 * user's isInitPasswd flag. onCreate asks SystemComponent for the bound phone and email, and the
 * handler shows them, or hides the password block when neither is bound. The bind rows open
 * BindAccountActivity with request code 100, and a RESULT_OK return asks for the bound accounts
 * again.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.bean.BindAccountData;
import com.velremex.bean.VelremexUser;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 安全与隐私设置界面
 *
 * @描述：安全与隐私 设置界面
 */
@InjectLayout(layout = R.layout.ac_secure_secret_layout)
public class SecureAndSecretActivity extends AppFlowActivity {
	@InjectView(id = R.id.modify_password_layout)
	private LinearLayout modifyLayout;
	@InjectView(id = R.id.modify_password, onClick = "this")
	private RelativeLayout modifyPasswordLayout;
	@InjectView(id = R.id.bind_phone_layout, onClick = "this")
	private RelativeLayout bindPhoneLayout;
	@InjectView(id = R.id.bind_email_layout, onClick = "this")
	private RelativeLayout bindEmaiLayout;

	@InjectView(id = R.id.input_item_title, parent = "modifyPasswordLayout")
	private TextView modifyTitle;
	@InjectView(id = R.id.binded_phone_account, parent = "bindPhoneLayout")
	private TextView phoneTextView;
	@InjectView(id = R.id.binded_email_account, parent = "bindEmaiLayout")
	private TextView emailTextView;

	private VelremexUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);

		this.enableLeftButton();
		this.setTitleText("安全与隐私");
		this.setTitleTextColor(Color.BLACK);

		// The login user is used without a null check, so this screen expects a logged-in user.
		user = IMProxyImpl.defaultComponent().getLoginUser();
		if (!user.isInitPasswd()) {
			modifyTitle.setText("设置密码");
		} else {
			modifyTitle.setText("修改密码");
		}

		// The answer arrives later as MSG_GET_BIND_ACCOUNT_SUCCEED with a BindAccountData in
		// msg.obj, or as the matching failure code.
		SystemComponent.defaultComponent().getBindAccount(mHandler);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bind_phone_layout:
			intent.setClass(this, BindAccountActivity.class);
			// The boolean extra picks phone (true) or email (false); both rows share request code
			// 100, so onActivityResult reloads once for either.
			intent.putExtra("_key_bind_is_phone", true);
			startActivityWithAnim(intent, 100); // 修改绑定手机后就要回来刷新信息
			break;
		case R.id.bind_email_layout:
			intent.setClass(this, BindAccountActivity.class);
			intent.putExtra("_key_bind_is_phone", false);
			startActivityWithAnim(intent, 100); // 修改绑定邮箱后就要回来刷新信息
			break;
		case R.id.modify_password:
			intent.setClass(this, ModifyPasswordActivity.class);
			// Passes the password flag, or false when there is no user; this one is started
			// without a request code, so nothing is reloaded when it returns.
			intent.putExtra("_key_set_password", (user != null) ? user
					.isInitPasswd() : false);
			startActivityWithAnim(intent);
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_GET_BIND_ACCOUNT_SUCCEED:
					BindAccountData data = (BindAccountData) msg.obj;
					// With neither phone nor email, the block is made INVISIBLE, so it keeps its
					// space. Otherwise a missing value shows "未绑定". Example: phone set and email
					// null shows the number and "未绑定".
					if (data.getPhone() == null && data.getEmail() == null) {
						modifyLayout.setVisibility(View.INVISIBLE);
					} else {
						modifyLayout.setVisibility(View.VISIBLE);
						if (data.getPhone() != null) {
							phoneTextView.setText(data.getPhone());
						} else {
							phoneTextView.setText("未绑定");
						}
						if (data.getEmail() != null) {
							emailTextView.setText(data.getEmail());
						} else {
							emailTextView.setText("未绑定");
						}
					}
					break;
				case IMessageDefine.MSG_GET_BIND_ACCOUNT_FAILED:
					showShortToast("查询绑定账号失败");
					break;
				// Bind results only toast; the labels change only through the reload in
				// onActivityResult.
				case IMessageDefine.MSG_BIND_ACCOUNT_SUCCEED:
					showShortToast("绑定成功");
					break;
				case IMessageDefine.MSG_BIND_ACCOUNT_FAILED:
					showShortToast("绑定失败");
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from a bind screen triggers the reload.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				SystemComponent.defaultComponent().getBindAccount(mHandler);
			}
		}
	}
}
