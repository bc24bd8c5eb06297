/*
 * Searches for groups by the number typed in the search field and lists the matches. The search
 * button hides the keypad and sends the text through the IM API's group operations, with mHandler
 * as the reply target. The handler from getHandler fills the adapter on success or shows a message
 * when nothing matches or the search fails. Tapping a row opens Friends_Group_Info_Activity for
 * that group.
 */
package com.velremex.android.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velremex.android.adapter.GroupApplyAdapter;
import com.velremex.android.api.VelremexExtendGroup;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.group.Friends_Group_Info_Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过账号搜索群组界面
 * 
 */
public class Friends_Add_Group extends ParentActivity {

	private ListView listView;
	private EditText editText;
	private GroupApplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_add_group);
		// Created before setView so the list can be bound to it immediately.
		adapter = new GroupApplyAdapter(this);
		setView();
	}

	private void setView() {

		setTitleText("添加群组");
		enableLeftButtonText();
		disableRightButton();

		editText = (EditText) findViewById(R.id.search_title_edit);
		listView = (ListView) findViewById(R.id.activity_friends_add_grouplist);
		listView.setAdapter(adapter);
		editText.setHint("请输入群号");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes the adapter's current list, which is replaced after each
				// successful search.
				VelremexGroup gp = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("_key_group_obj", gp);
				// The group travels as an extra along with a fixed mode value of 3 for the info
				// screen.
				intent.putExtra("_key_activity_mode", 3);
				intent.setClass(Friends_Add_Group.this,
						Friends_Group_Info_Activity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.search_title_btn:
			// The keypad is hidden before the search starts, so results are not covered by it.
			VelremexUtils.hideVirtualKeyPad(Friends_Add_Group.this, editText);
			searchkey(editText.getText().toString());
			break;
		}
	}

	@Override
	protected VelremexHandler getHandler() {

		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMDefine.IM_MSG_GROUP_SEARCH_SUCCEED:
					// Cleared before the result is checked, so an empty result leaves an empty
					// list instead of the previous search's rows.
					adapter.clear();
					@SuppressWarnings("unchecked")
					List<VelremexExtendGroup> list = (ArrayList<VelremexExtendGroup>) msg.obj;
					if (list == null || list.isEmpty()) {
						Friends_Add_Group.this.showText("该群组不存在");
					}else {
						adapter.updateList(list);
					}

					break;
				case IMDefine.IM_MSG_GROUP_SEARCH_FAILED:
					Friends_Add_Group.this.showText("搜索失败");
					break;
				}
			}
		};
	}

	private void searchkey(String key) {
		IMVelremexApi im = mService.getIMVelremexApi();
		// Without an IM API only a network error toast is shown and no search is sent.
		if (im == null) {
			showText("网络错误");
		} else {
			// The typed text is passed on unchanged.
			im.getGroupOperations().searchGroupList(key, mHandler);
		}
	}
}
