/*
 * Shows a panel for users who are not logged in; its login button starts LoginActivity through the
 * hosting activity's animated start.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.velremex.android.ui.LoginActivity;
import com.velremex.android.ui.R;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 没有登录的界面显示
 */
@InjectLayout(layout = R.layout.ac_not_login_layout)
public class NotLoginLayout extends BaseLinearlayout implements View.OnClickListener {
	/** 登录按钮 */
	@InjectView(id = R.id.bnt_login, onClick = "this")
	private Button bntLogin;

	public NotLoginLayout(Context context) {
		this(context, null);
	}

	public NotLoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Relies on the injection binding the annotated layout and routing bntLogin's clicks to
		// onClick, as its onClick = "this" asks.
		InjectCore.injectUIProperty(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// mActivity comes from BaseLinearlayout and is the activity that starts the login screen.
		intent.setClass(mActivity, LoginActivity.class);
		mActivity.startActivityWithAnim(intent);
	}
}
