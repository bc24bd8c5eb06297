/*
 * Lets the user either set a first password or change an existing one. onCreate reads the
 * KEY_SET_PASSWORD extra into setInitPwd, and that flag decides the title, whether the
 * old-password row shows, which field gets the keyboard, whether the old password is checked, and
 * which success path runs. The save button validates the fields and passes them with mHandler to
 * SystemComponent.modifyPassword. The outcome is handled as a message in the AppHandler from
 * getAppHandler: a first-time set marks the login user and closes the screen, while a change logs
 * out and switches to the main activity.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.bean.ResultObject;
import com.velremex.component.SystemComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

/**
 * 修改密码
 */
public final class ModifyPasswordActivity extends AppFlowActivity {

    /**
     * Intent extra key read through findBoolean: true means an existing password is being changed
     * and the old one is required, false means a first set with the old-password row hidden.
     */
    public static final String KEY_SET_PASSWORD = "_key_set_password";
    public static final int MSG_NORMAL_LOGIN = 999;
    
    private EditText mNewPassword;
    private EditText mOldPassword;
    private EditText mConfrimPassword;
    private TextView forgetPwdTextView;
    private RelativeLayout oldPwdLayout;
    /**
     * Copied once from the extra in onCreate and never changed afterwards, so every branch in
     * onClick and disposeMessage sees the same mode.
     */
    private boolean setInitPwd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reset_password);
        enableLeftButton();
        enableRightButtonText("保存");
        // Pads the save button by the inherited mMarginLeft on both its left and right sides.
        setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
        setInitPwd = findBoolean(KEY_SET_PASSWORD);
        oldPwdLayout = (RelativeLayout)findViewById(R.id.old_pwd_layout);
        forgetPwdTextView = (TextView)findViewById(R.id.forget_password);
        mOldPassword = (EditText) findViewById(R.id.activity_reset_pwd_old);
        mNewPassword = (EditText) findViewById(R.id.activity_reset_pwd_new);
        mConfrimPassword = (EditText) findViewById(R.id.activity_reset_pwd_confirm);
        // Hiding the row does not stop onClick from reading the old field, so in set mode its text
        // is still passed to modifyPassword.
        if (!setInitPwd) {
            oldPwdLayout.setVisibility(View.GONE);
            setTitleText("设置密码");
        } else {
            oldPwdLayout.setVisibility(View.VISIBLE);
            setTitleText("修改密码");
        }
        // This registration is what routes taps on the forget-password link to the third branch of
        // onClick.
        forgetPwdTextView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the keyboard on the first visible password field after a 400 ms delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VelremexUtils.showVirtualKeyPad(
                        ModifyPasswordActivity.this, setInitPwd ? mOldPassword : mNewPassword);
            }
        }, 400);
    }
    
    
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.head_top_bar_left) {
            finishWithAnim();
        } else if (viewId == R.id.head_top_bar_right) {
            String old = mOldPassword.getEditableText().toString();
            String newpwd = mNewPassword.getEditableText().toString();
            String confrim = mConfrimPassword.getEditableText().toString();
            // The keyboard is hidden first, whichever validation branch or request follows.
            VelremexUtils.hideVirtualKeyPad(this, mOldPassword);
            // Checks stop at the first failure, in this order: old password empty (change mode
            // only), new password empty, new password format, confirmation mismatch. For example,
            // an empty new password with a different confirmation shows only the empty-password
            // toast.
            if (setInitPwd && StringUtils.isEmpty(old)) {
                showShortToast("旧密码不能为空");
            } else if (StringUtils.isEmpty(newpwd)) {
                showShortToast(getResources().getString(R.string.new_password_not_null_error));
            } else if (!StringUtils.isPassword(newpwd)) {
                showShortToast("新密码格式错误");
            } else if (!newpwd.equals(confrim)) {
                showShortToast(getResources().getString(R.string.password_not_confirm));
            } else {
                // The handler passed here is the one whose disposeMessage reacts to the success
                // and failure messages below.
                SystemComponent.defaultComponent().modifyPassword(mHandler, old, newpwd);
            }
        } else if (viewId == R.id.forget_password) {	
        	Intent intent = new Intent();
    		intent.setClass(this,FindPasswordActivity.class);
    		startActivityWithAnim(intent);
        }

    }

    @Override
    protected AppHandler getAppHandler() {
        return new AppHandler(this) {

            @Override
            public void disposeMessage(Message msg) {
                switch (msg.what) {
                    case IMessageDefine.MSG_CHANGE_PASSWORD_SUCCEED:
                        // In set mode the logged-in user is flagged through setInitPasswd(true)
                        // and only this screen closes. In change mode the session is logged out
                        // with false, and the main activity is opened with both flags true.
                        if (!setInitPwd) {
                            IMProxyImpl.defaultComponent().getLoginUser().setInitPasswd(true);
                            showShortToast("密码设置成功");
                            finishWithAnim();
                        } else {
                            showShortToast("密码修改成功!");
                            IMProxyImpl.defaultComponent().logout(false);
                            AppActivityManager.switchMainActivity(ModifyPasswordActivity.this, true,
                                    true);
                        }
                        break;
                    case IMessageDefine.MSG_CHANGE_PASSWORD_FAILED:
                        // msg.obj must be a non-null ResultObject here, because getCode is called
                        // on it without a check.
                        ResultObject result = (ResultObject)msg.obj;
                        // Result code 9 gets its own toast, and every other code gets the generic
                        // failure toast.
                        if (result.getCode() == 9) {
                            showShortToast("旧密码错误");
                        } else {
                            showShortToast("修改密码失败");
                        }
                        break;
                }
            }

        };
    }
}
