/*
 * Collects a new password twice and submits it, together with the verify code and phone number
 * handed in under KEY_VERIFY_CODE and KEY_PHONE, to change the password. onCreate reads those two
 * values once, then setView binds the two input fields and sets up the header. Pressing done runs
 * local checks and sends a request through mService only when every check passes. The handler
 * built by getHandler reacts to the success and failure messages; only success leaves this screen.
 */
package com.velremex.android.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

/**
 * 修改密码界面
 */
public final class ResetActivity_Reset_Password extends FlowActivity {

    /**
     * Extra keys a caller must use; onCreate reads both with findString before any view is set up.
     */
    public static final String KEY_VERIFY_CODE = "_key_verify_code";
    public static final String KEY_PHONE = "_key_phone";

    /**
     * Read once in onCreate and not re-read, so they may be null or empty here; onClick rejects
     * that case before sending.
     */
    private String verifyCode, phoneNumber;

    private String password, repeatPassword;
    private EditText passwordEdt, repeatPasswordEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone02);
        verifyCode = findString(KEY_VERIFY_CODE);
        phoneNumber = findString(KEY_PHONE);
        setView();
    }

    /**
     * 设置界面
     */
    public void setView() {
        passwordEdt = (EditText) findViewById(R.id.activity_reset_phone02_password);
        repeatPasswordEdt = (EditText) findViewById(R.id.activity_reset_phone02_repeat_password);
        enableLeftButtonText();
        setTitleText(R.string.change_password);
        disableRightButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_top_bar_left:
                finish();
                break;
            case R.id.activity_reset_phone02_done:
                // Both fields are read at click time, so the latest typed text is what gets
                // checked and sent.
                password = passwordEdt.getText().toString();
                repeatPassword = repeatPasswordEdt.getText().toString();
                // Checks run in a fixed order and stop at the first failure: a blank field wins
                // over a mismatch, so an empty repeat field with password "abc" shows the not-null
                // error, while "abc" and "abd" show the mismatch error.
                if (StringUtils.isEmpty(password)
                        || StringUtils.isEmpty(repeatPassword)) {
                    showText(R.string.password_not_null_error);
                } else if (!password.equals(repeatPassword)) {
                    showText(R.string.ispassword_equal);
                } else {
                    // The break leaves the whole switch, so no request is made when the phone or
                    // code is missing.
                    if (StringUtils.isEmpty(phoneNumber)) {
                        showText(R.string.phone_null);
                        break;
                    }
                    if (StringUtils.isEmpty(verifyCode)) {
                        showText(R.string.test_number_null);
                        break;
                    }
                    // The outcome comes back asynchronously as a message rather than a return
                    // value.
                    mService.changePasswordByVerifyCode(phoneNumber, password,
                            verifyCode, mHandler);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected VelremexHandler getHandler() {
        return new VelremexHandler(this) {

            @Override
            public void doMessage(Message msg) {
                switch (msg.what) {
                    case IMessageDefine.MSG_CHANGE_PASSWORD_SUCCEED:
                        ResetActivity_Reset_Password.this.showText("密码修改成功");
                        // On success, start the login screen first. Then close this screen and the
                        // activities held by VelremexActivityManager.
                        Intent intent=new Intent(ResetActivity_Reset_Password.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                        VelremexActivityManager.finishAllActivity();
                        break;
                    // On failure only a toast is shown and the screen stays open, so the user can
                    // edit and press done again.
                    case IMessageDefine.MSG_CHANGE_PASSWORD_FAILED:
                        ResetActivity_Reset_Password.this.showText("密码修改失败");
                        break;

                    default:
                        break;
                }
            }
        };
    }
}
