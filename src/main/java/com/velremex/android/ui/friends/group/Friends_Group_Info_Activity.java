/*
 * Shows a group's details through a Friends_Group_Info_Fragment view. The group passed under
 * "_key_group_obj" goes to the view at once when it has a group admin. Otherwise its details are
 * first queried by name and loaded on MSG_GROUP_QUERY_DETAIL_SUCCEED. The view's onFinish callback
 * closes this activity, and onDestroy forwards to the view's onDestory.
 */
package com.velremex.android.ui.friends.group;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.VelremexGroupComponent;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public final class Friends_Group_Info_Activity extends ParentActivity {

	Friends_Group_Info_Fragment fragment;
	private VelremexGroup mVelremexGroup;

	/**
	 * Only onFinish acts; the image-pick and camera callbacks do nothing.
	 */
	private Friends_Group_Info_Fragment.onGroupInfoAction infoLitener = new Friends_Group_Info_Fragment.onGroupInfoAction() {

		@Override
		public void onPickImg() {
		}

		@Override
		public void onFinish() {
			Friends_Group_Info_Activity.this.finish();

		}

		@Override
		public void onCamera() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_group_detail_info_layout);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("群信息");
		fragment = (Friends_Group_Info_Fragment) findViewById(R.id.friend_group_info_fragment);
		fragment.setOnGroupInfoAction(infoLitener);
		mVelremexGroup = (VelremexGroup) findObject("_key_group_obj");
		if (mVelremexGroup != null) {
			String groupadmin = mVelremexGroup.getGroupadmin();
			// When groupadmin is null, the group details are queried first and shown when message
			// MSG_GROUP_QUERY_DETAIL_SUCCEED arrives. Otherwise the passed group is shown directly.
			if (groupadmin == null) {
				VelremexGroupComponent.defaultCompnent().queryGroupDetail(
						mVelremexGroup.getName(), mHandler);
			} else {
				// In both paths the group is loaded before onResume, so the view refreshes with
				// data present.
				fragment.loadVelremexGroup(mVelremexGroup);
				fragment.onResume();
			}
		} else {
			// With no group passed, only a message is shown and the screen stays open with an
			// empty view.
			showText("数据错误");
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {

				case IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED:
					// The queried group replaces the passed one, so later uses of mVelremexGroup
					// see the full details.
					mVelremexGroup = (VelremexGroup) msg.obj;
					fragment.loadVelremexGroup(mVelremexGroup);
					fragment.onResume();
					break;
				case IMessageDefine.MSG_GROUP_QUERY_DETAIL_FAILED:
					showErrorMessage(msg);
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragment.onDestory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		}

	}

}
