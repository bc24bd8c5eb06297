/*
 * Shows the friend list of the account passed under "_key_account" and keeps it current through a
 * broadcast. A receiver registered in onCreate and unregistered in onDestroy handles
 * "action_refresh_my_friend". With extras it removes the friend whose id is under "_fid"; without
 * extras it reloads the whole list. The right title-bar button opens FindFriendlyActivity to add
 * friends.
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
import com.velremex.android.ui.R;
import com.velremex.android.view.UserFriendlyListView;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_friendly_list_layout)
public class UserFriendlyActivity extends AppFlowActivity {

	/** listview区域 */
	@InjectView(id = R.id.list_view)
	private UserFriendlyListView mListView;

	@InjectView(id = R.id.no_friend_hint)
	private TextView noFriendHint;

	private BroadcastReceiver mReveiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);

		enableLeftButton();
		setTitleText("我的好友");

		enableRightButtonImage(R.drawable.tianjiahaoyou);
		setRightButtonPadding(0, 0, 10, 0);
		setRightButtonMargin(13);
		
		// -1 is the value for a missing account, and only then is the empty-list hint text set
		// here.
		int account=findInteger("_key_account");
		if(account==-1){
			noFriendHint.setText("您还没有好友,赶快去添加吧!");
		}
		mListView.setAccount(account);
		mListView.setHintTextView(noFriendHint);
		mReveiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("action_refresh_my_friend".equals(action)) {
					Bundle bundle = intent.getExtras();
					// Extras mean a single friend was removed, so the list drops just that row; a
					// bare broadcast asks for a full reload.
					if (bundle != null) {
						int fid = bundle.getInt("_fid");
						mListView.removeFriendly(fid);
					} else {
						mListView.onReload();
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_my_friend");
		VelremexUtils.registerAppReceiver(this, mReveiver, filter);

		// First load of the list; onResume then forwards each resume to the list view.
		mListView.onReload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mListView.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			Intent intent = new Intent();
			intent.setClass(this, FindFriendlyActivity.class);
			startActivityWithAnim(intent);
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the screen.
		unregisterReceiver(mReveiver);
	}

}
