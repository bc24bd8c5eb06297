/*
 * Sends an invitation by SMS to a phone number the user types in. onCreate builds one sent-status
 * PendingIntent and registers a receiver for it. Each click on the invite button validates the
 * number, gets the message parts from VelremexUtils.getVelremexMsg for the invite source and the
 * logged-in username, and sends each part through SmsManager. onDestroy unregisters the receivers.
 */
package com.velremex.android.ui.journey;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import java.util.List;

public final class JourneyActivity_Invite_Phone extends ParentActivity {
	private EditText phoneEdit;
	private PendingIntent sentPI;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mReceiverCallback;
    /**
     * Invite source read from the intent and passed to getVelremexMsg along with the username.
     */
    private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_invite_phone);

		enableLeftButtonText();
		disableRightButton();
		setTitleText("手机号码邀请");
        from = findString("key_is_invite_from");
		phoneEdit = (EditText) findViewById(R.id.invite_edit);

        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The switch has only a default branch, so sent-status broadcasts arrive but
                // trigger no action.
                switch (getResultCode()) {
                    default:
                        break;
                }
            }
        };
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // Built once with request code 0 and flags 0, and reused for every SMS part sent from this
        // screen.
        sentPI = PendingIntent.getBroadcast(this, 0,sentIntent, 0);
        registerReceiver(mReceiver, new IntentFilter(SENT_SMS_ACTION));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_btn:
            String phone = phoneEdit.getEditableText().toString();
            // An invalid number only shows a format error, and nothing is sent.
            if(!StringUtils.isPhone(phone))
                showText("手机号码格式错误");
            else
            {
                // 获取默认的短信管理器
                List<String> msg = VelremexUtils.getVelremexMsg(from, IMAuthorizationData.getLoginInfo().getUsername());
                SmsManager smsManager = SmsManager.getDefault();
                String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
                Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
                PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,deliverIntent, 0);
                registerReceiver(mReceiverCallback, new IntentFilter(DELIVERED_SMS_ACTION));
                // Each list entry goes out as its own SMS, sharing the sent and delivery intents;
                // an empty list sends nothing but still shows the sent notice.
                for (String text : msg) {
                    smsManager.sendTextMessage(phone, null, text, sentPI, deliverPI);
                }
                phoneEdit.setText("");
                showText("邀请已发送.");
            }

			break;
		case R.id.head_top_bar_left:
			finish();
			break;
        default:
            break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mReceiver is always registered in onCreate, so it is unregistered unconditionally;
		// mReceiverCallback is unregistered only when non-null.
		unregisterReceiver(mReceiver);
		if(mReceiverCallback != null)
			unregisterReceiver(mReceiverCallback);
	}

}
