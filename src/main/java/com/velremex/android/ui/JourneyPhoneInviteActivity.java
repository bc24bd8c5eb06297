/*
 * Sends an SMS invitation to a phone number the user types. onCreate sets the header, reads the
 * invite source from "key_is_invite_from" and registers a receiver for SENT_SMS_ACTION broadcasts.
 * The invite button validates the number, picks a sender name and builds the text with
 * VelremexUtils.getVelremexMsg. It then splits the text into SMS parts and passes them to
 * VelremexUtils.sendInviteSms, while a second receiver listens for DELIVERED_SMS_ACTION and shows
 * a toast. onDestroy unregisters both receivers.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.bean.VelremexUser;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;

public class JourneyPhoneInviteActivity extends AppFlowActivity {

	private EditText phoneEdit;
	private String from;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mReceiverCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_journey_invite_phone);
		enableLeftButton();
		disableRightButton();
		setTitleText("手机号码邀请");
		from = findString("key_is_invite_from");
		phoneEdit = (EditText) findViewById(R.id.invite_edit);
		// 短信发送监控
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:

					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:

					break;
				}
			}
		};
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		registerReceiver(mReceiver, new IntentFilter(SENT_SMS_ACTION));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_btn:
			VelremexUtils.hideVirtualKeyPad(JourneyPhoneInviteActivity.this,
					phoneEdit);
			String phone = phoneEdit.getEditableText().toString();
			// Empty input is reported before the format check runs.
			if (StringUtils.isEmpty(phone)) {
				showShortToast("请输入手机号码");
			} else if (!StringUtils.isPhone(phone)) {
				showShortToast("手机号码格式错误");
			} else {
				VelremexPreferences pf = VelremexPreferences.getPreferences();
				// The sender name falls back in order: the logged-in user's username, then the
				// login account when no user object exists, then the stored visitor account, then
				// a guest placeholder.
				String uname = null;
				if (IMProxyImpl.checkLogin(this, false)) {
					VelremexUser user = IMProxyImpl.defaultComponent()
							.getLoginUser();
					if (user != null) {
						uname = user.getUsername();
					} else {
						uname = IMProxyImpl.getLoginAccount();
					}
				} else {
					uname = pf.getString("_key_visitor_account");
					if (uname == null) {
						uname = "游客";
					}
				}
				String content = VelremexUtils.getVelremexMsg(from, uname);
				SmsManager smsManager = SmsManager.getDefault();
				String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
				// Registered once, on the first send; onDestroy unregisters it.
				if (mReceiverCallback == null) {
					mReceiverCallback = new BroadcastReceiver() {
						@Override
						public void onReceive(Context _context, Intent _intent) {
							Toast.makeText(JourneyPhoneInviteActivity.this, "收信人已经成功接收",
									Toast.LENGTH_SHORT).show();
						}
					};
					registerReceiver(mReceiverCallback, new IntentFilter(
							DELIVERED_SMS_ACTION));
				}
				// divideMessage splits the text into parts that each fit one SMS; a short text
				// yields a single part.
				ArrayList<String> divideContents = smsManager
						.divideMessage(content);
				VelremexUtils.sendInviteSms(this, phone, divideContents);
				// The field is cleared and success is shown as soon as the parts are handed off,
				// before any sent or delivered broadcast arrives.
				phoneEdit.setText("");
				showShortToast("邀请已发送");

			}
			break;
		case R.id.head_top_bar_left:
			this.finishWithAnim();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the field regains focus and the keyboard reopens 400 ms after
		// each return to the screen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				phoneEdit.requestFocus();
				VelremexUtils.showVirtualKeyPad(JourneyPhoneInviteActivity.this,
						phoneEdit);
			}
		}, 400);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mReceiver is registered in every onCreate, so it is unregistered unconditionally. The
		// delivery receiver exists only after a send.
		unregisterReceiver(mReceiver);
		if (mReceiverCallback != null) {
			unregisterReceiver(mReceiverCallback);
		}
	}

}
