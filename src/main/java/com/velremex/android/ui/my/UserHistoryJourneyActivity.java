/*
 * Lists the travel history of the account passed in as "_key_account", refreshing the list on
 * resume and whenever an "action_member_reject_change" broadcast arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy, and the top-bar left button closes the
 * screen with an animation.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.UserHistoryJourneyListView;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_user_history_list_layout)
public class UserHistoryJourneyActivity extends AppFlowActivity {

	@InjectView(id = R.id.list_view)
	private UserHistoryJourneyListView mListView;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills the @InjectView field mListView, so it has to run before the list is used below.
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("历史行程");
		disableRightButton();

		mListView.setAccount(findInteger("_key_account"));
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the reject-change action reloads; the filter below registers just that one
				// action.
				if (intent.getAction().equals("action_member_reject_change")) {
					mListView.onReload();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_member_reject_change");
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
		// Undoes the registration made in onCreate so the receiver, which references this
		// activity, stops getting broadcasts.
		unregisterReceiver(receiver);
	}
}
