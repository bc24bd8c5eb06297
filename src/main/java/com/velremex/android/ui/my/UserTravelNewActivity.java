/*
 * Shows the travel news posts of the account passed as "_key_account", with hint text chosen by
 * whether that account is the logged-in user. A click callback wires the list to the rest of the
 * app: commenting opens ForumCommentActivity for the post, and sharing goes through AppShareUtil
 * with the activity's handler. A receiver reloads the list on "action_refresh_journey_infomation",
 * and the back key first closes an open share view before it can leave the screen.
 */
package com.velremex.android.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppShareUtil;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.ForumCommentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.view.ForumListView;
import com.velremex.android.view.UserTravelNewListView;
import com.velremex.bean.TravelNewBean;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_travel_new_layout)
public class UserTravelNewActivity extends AppFlowActivity {

	@InjectView(id = R.id.list_view)
	private UserTravelNewListView mListview;

	@InjectView(id = R.id.no_travel_hint)
	private TextView noTravelHint;
	
	/**
	 * Set once in onCreate; the hint choice and the list both use it.
	 */
	private int account;
	
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("途闻");
		disableRightButton();

		account = findInteger("_key_account");
		if(account==IMProxyImpl.getAccount()){
			noTravelHint.setText("您还没有途闻,赶快去发表吧!");
		}else{
			noTravelHint.setText("TA还没有发表途闻!");
		}
		
		mListview.setAccount(account);
		mListview.setHintTextView(noTravelHint);
		mListview.setIOnForumClick(new ForumListView.IOnForumClick() {
			@Override
			public void onComment(final TravelNewBean bean) {
				// The bundle carries only the post id as a real value; the floor fields are -1,
				// ranonymous is true and the reply name is null.
				final Intent intent = new Intent();
				intent.setClass(UserTravelNewActivity.this, ForumCommentActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("forum_id", bean.getId());
				bundle.putInt("floor_id", -1);
				bundle.putInt("floor", -1);
				bundle.putBoolean("ranonymous", true);
				bundle.putString("_key_reply_name", null);

				intent.putExtras(bundle);
				AppActivityManager.startActivityWithAnim(UserTravelNewActivity.this, intent);
			}

			@Override
			public void onShare(TravelNewBean bean) {
				AppShareUtil.shareTravelNewBean(UserTravelNewActivity.this, bean, mHandler);
			}

			@Override
			public void onPraise(TravelNewBean bean) {
			}
		});
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Calling equals on the constant keeps a null action from throwing.
				if ("action_refresh_journey_infomation".equals(action)) {
					mListview.onReload();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_journey_infomation");
		VelremexUtils.registerAppReceiver(this, receiver, filter);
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
	protected void onResume() {
		super.onResume();
		mListview.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false while the share view is open only closes that view; the next back
			// press reaches super.onKeyDown.
			if (mSharView != null && mSharView.isShowing()) {
				mSharView.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
