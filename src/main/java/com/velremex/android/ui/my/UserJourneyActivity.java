/*
 * Lists the journeys of the account passed as "_key_account", choosing hint text and title by
 * whether it is the logged-in user. The list view receives the account and the hint view, and a
 * broadcast receiver keeps it current: a rejection removes one journey in place, while a published
 * draft triggers a full reload. The receiver is registered in onCreate and released in onDestroy.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.R;
import com.velremex.android.view.UserJourneyListView;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_user_list_layout)
public class UserJourneyActivity extends AppFlowActivity {

	@InjectView(id = R.id.list_view)
	private UserJourneyListView mListView;

	@InjectView(id = R.id.no_journey_hint)
	private TextView noJourneyHint;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("我的行程");
		disableRightButton();

		int account = findInteger("_key_account");
		// The hint wording depends on whether the account is -1 or the logged-in one.
		if(account==-1 || IMProxyImpl.getAccount()==account){
			noJourneyHint.setText("您还没有行程,赶快去加入吧!");
		}else{
			noJourneyHint.setText("TA还没有加入或创建行程!");
		}

		// Unlike the hint check, -1 is not treated as the own account here: with account -1 and
		// logged-in account 5 the hint uses the first-person wording but the title reads as
		// another user's.
		if(IMProxyImpl.getAccount()==account){
			setTitleText("我的行程");
		}else{
			setTitleText("TA的行程");
		}
		
		mListView.setAccount(account);
		mListView.setHintTextView(noJourneyHint);

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("action_member_reject_change")) {
					// With both defaults at -1, a broadcast lacking these extras fails the operate
					// check and removes nothing.
					int groupid = intent.getIntExtra("groupid", -1);
					int operate = intent.getIntExtra("operate", -1);

					// 1: the member was rejected
					if (operate == 1) {
						mListView.removeJourney(groupid);
					}
				} else if (action.equals("action_publish_draft_journey")) {
					// Rebuilds the whole list instead of patching a single entry as the reject
					// branch does.
					mListView.onReload();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_member_reject_change");
		filter.addAction("action_publish_draft_journey");
		VelremexUtils.registerAppReceiver(this, receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mListView.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
