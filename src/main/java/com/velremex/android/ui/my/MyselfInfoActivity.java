/*
 * Shows the profile of the account passed in the "_key_friendly_account" extra by adding a
 * UserInfoLayout that fills the container. A receiver listens for a successful profile-save
 * broadcast, calls the static UserInfoLayout.reset() and then sets the account again so the layout
 * reloads. The receiver is unregistered in onDestroy.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.UserInfoLayout;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;

@InjectLayout(layout = R.layout.ac_look_myself_info_layout)
public final class MyselfInfoActivity extends AppFlowActivity {

	private UserInfoLayout userInfoLayout;

	private LinearLayout mContainer;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		setTitleText("我的");
		enableLeftButton();
		userInfoLayout = new UserInfoLayout(this);
		// GroupMembersActivity passes the user's own userid here.
		int friendlyId = findInteger("_key_friendly_account");
		mContainer = (LinearLayout) findViewById(R.id.container);
		userInfoLayout.setAccount(friendlyId);
		// The layout fills the container in both directions.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mContainer.addView(userInfoLayout, lp);

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("actinon_refresh_object_property")) {
					boolean action_result = intent.getBooleanExtra("save_success", false);
					if (action_result) {
						// reset is called on the class, not this instance; setAccount then reloads
						// the same account.
						UserInfoLayout.reset();
						userInfoLayout.setAccount(friendlyId);
					}
				}
			}
		};
		// Only the save-result action is listened for; the string must match the sender's exactly.
		IntentFilter filter = new IntentFilter("actinon_refresh_object_property");
		VelremexUtils.registerAppReceiver(this, receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left: {

			finishWithAnim();
		}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
