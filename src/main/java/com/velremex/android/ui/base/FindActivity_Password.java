/*
 * Lets a user request a password-reset verification code for a phone number and then pass that
 * number and the typed code on to ResetActivity_Reset_Password. After mService reports a
 * successful request, the handler disables the request button and starts one background thread.
 * Once a second, that thread posts MSG_WAIT ticks back to mHandler, and mHandler rewrites the
 * button label. The shared mStart flag is set in onCreate and cleared in onDestroy, and the thread
 * checks it on every pass.
 */
package com.velremex.android.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

/**
 * @类描述 找回密码
 */

public final class FindActivity_Password extends FlowActivity {

	private EditText phoneEdt;
	private EditText verifyEdt;
	private Button bntApplyCode;
	/**
	 * Countdown message code: arg1 carries the seconds left, or -1 to signal the end.
	 */
	static final int MSG_WAIT = 10;//申请的验证码有效 倒计时
	
	private Thread wait;
	/**
	 * Limit in milliseconds (60 seconds) on the countdown, measured by wall clock rather than by
	 * the tick count.
	 */
	final int WaitTime = 60000;
	/**
	 * Read by the countdown thread on each pass, so clearing it in onDestroy stops the ticks
	 * early.
	 */
	private boolean mStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		
		setView();
		
		mStart = true;
		VelremexActivityManager.addActivity(this);
	}
	
	public void setView() {
		setTitleText("找回密码");
		disableRightButton();
		enableLeftButtonText();
		
		display();
	}
	
	public void display(){
		phoneEdt = (EditText)findViewById(R.id.activity_find_password_phone);
		verifyEdt = (EditText)findViewById(R.id.activity_find_password_verify);
		bntApplyCode = (Button)findViewById(R.id.bnt_apply_verify_code);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.bnt_apply_verify_code://申请验证码  
				String phone = phoneEdt.getText().toString();
				VelremexUtils.hideVirtualKeyPad(this, phoneEdt);
				// Only a non-empty phone that passes StringUtils.isPhone is sent to the service;
				// the reply arrives at mHandler.
				if(StringUtils.isEmpty(phone)){
					showText(R.string.phone_null);
					return ;
				}
				if(!StringUtils.isPhone(phone)){
					showText(R.string.phone_error);
					return ;
				}
				mService.applyVerifyCodeChangePassword(phone, mHandler);
				break;
			case R.id.activity_find_password_phone_bnt:
				String verifyCode = verifyEdt.getText().toString();
				String phoneNumber = phoneEdt.getText().toString();
				VelremexUtils.hideVirtualKeyPad(this, verifyEdt);
				if(StringUtils.isEmpty(phoneNumber)){
					showText(R.string.phone_null);
					return ;
				}
				if(!StringUtils.isPhone(phoneNumber)){
					showText(R.string.phone_error);
					return ;
				}
				// The code is only checked for being non-empty; its format is not validated here.
				if(StringUtils.isEmpty(verifyCode)){
					showText(R.string.test_number_null);
					return ;
				}
				Intent intent = new Intent();
				intent.putExtra("_key_phone", phoneNumber);
				intent.putExtra("_key_verify_code", verifyCode);
				intent.setClass(this, ResetActivity_Reset_Password.class);
				startActivity(intent);
				break;
				
			case R.id.head_top_bar_left://返回
				finish();
				break;
	
			default:
				break;
		}
	}
	
	@Override
	protected VelremexHandler getHandler() 
	{
		return new VelremexHandler(this){

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) 
				{
					case IMessageDefine.MSG_APPLY_VERIFY_CODE_SUCCEED://申请验证码
						showText("验证码已发送，请查收");
						bntApplyCode.setClickable(false);
						// Skips starting a second countdown thread if a success message arrives
						// while one is still running.
						if (wait == null) {
			                final long enter = System.currentTimeMillis();
			                wait = new Thread(new Runnable() {
			                    public void run() {
			                        // Sends 60, 59, … one second apart until 60 s have passed or
			                        // mStart turns false, so the label counts down from 60.
			                        for (int i = 60; mStart && System.currentTimeMillis() -enter < WaitTime ; i--) {
			                            mHandler.obtainMessage(MSG_WAIT,
			                                    i, 0).sendToTarget();
			                            try {
			                                Thread.sleep(1000);
			                            } catch (Exception e) {
			                                e.printStackTrace();
			                            }
			                        }
					                // The final -1 tick tells the handler to restore the button,
					                // even when the loop stopped early.
					                wait = null;
					                mHandler.obtainMessage(MSG_WAIT,
					                                    -1, 0).sendToTarget();
			                    }
			                });
			                wait.start();
			            }
						break;
					case IMessageDefine.MSG_APPLY_VERIFY_CODE_FAILED:
						showText("申请验证码失败");
						break;
					case MSG_WAIT:
						// Non-negative arg1 is a live tick; -1 re-enables the button and restores
						// its label.
						if(msg.arg1 >= 0){
							bntApplyCode.setText("请稍等. "+msg.arg1);
						}
						else{
							bntApplyCode.setClickable(true);
							bntApplyCode.setText("获取验证码");
						}
						break;
				}
			}
			
		};
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        mStart = false;
        wait = null;
    }
}
