/*
 * Searches for users by nickname or account number and lists the strangers found. The search
 * button hides the keypad and calls searchkey, which checks that the IM API exists and the key is
 * non-empty before asking friend operations to search with mHandler as the reply target. The
 * handler from getHandler loads the results into the adapter or clears it and shows a not-found
 * message. The activity is its own item click listener and opens JourneyActivity_Person_Info for
 * the tapped user.
 */
package com.velremex.android.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velremex.android.adapter.StrangerAdapter;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;

import java.util.ArrayList;

/**
 * 通过账号搜索好友界面
 * 
 */
public class Friends_Add_Person extends ParentActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private EditText editText;
	private StrangerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_add_person);
		adapter = new StrangerAdapter(this);
		setView();
	}

	private void setView() {

		setTitleText("添加好友");
		enableLeftButtonText();
		disableRightButton();

		editText = (EditText) findViewById(R.id.search_title_edit);
		listView = (ListView) findViewById(R.id.activity_friends_add_friendslist);
		// The activity itself handles row taps through onItemClick.
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		editText.setHint("请输入昵称或途图乐号");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.search_title_btn:
			VelremexUtils.hideVirtualKeyPad(Friends_Add_Person.this, editText);
			searchkey(editText.getText().toString());
			break;
		}
	}

	private void searchkey(String key) {
		IMVelremexApi im = mService.getIMVelremexApi();
		// The network check comes first, so with no IM API even an empty key reports a network
		// error.
		if (im == null) {
			showText("网络错误");
		} else if (StringUtils.isEmpty(key)) {
			showText("请输入关键字");
		} else {
			// Results arrive later as a message on mHandler, not as a return value.
			im.getFriendlyOperations().searchFriendlieList(key, mHandler);
		}

	}

	final ResultObject mResult = new ResultObject();

	@Override
	protected VelremexHandler getHandler() {

		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMDefine.IM_MSG_SEARCH_FRIEND_SUCCEED:
					@SuppressWarnings("unchecked")
					ArrayList<VelremexUser> list = (ArrayList<VelremexUser>) msg.obj;
					// The list from msg.obj is handed directly to the adapter, replacing the shown
					// rows.
					adapter.updateList(list);
					break;
				case IMDefine.IM_MSG_SEARCH_FRIEND_FAILED:
					// Clearing removes rows left from an earlier search, so the list does not show
					// stale results beside the not-found toast.
					adapter.clear();
					Friends_Add_Person.this.showText("该用户不存在");
					break;
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		VelremexUser user = adapter.getItem(position);
		// Nothing opens when the adapter has no user at that position.
		if (user != null) {
			Intent intent = new Intent();
			// Only the username is passed on, under "_key_account"; the profile screen gets no
			// other user data.
			intent.putExtra("_key_account", user.getUsername());
			intent.setClass(getApplicationContext(),
					JourneyActivity_Person_Info.class);
			startActivity(intent);
		}
	}
}
