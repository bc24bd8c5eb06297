/*
 * Uses a Friends_Group_Activity_Info_Fragment view as the whole screen, gives it the group passed
 * under "_key_obj", and forwards onResume to it so it can refresh whenever the screen returns to
 * the foreground.
 */
package com.velremex.android.ui.friends;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.friends.group.Friends_Group_Activity_Info_Fragment;

/**
 * 群组活动详情
 * 
 */
public final class Friends_Group_Act extends ParentActivity {

	private Friends_Group_Activity_Info_Fragment ActivityList;

	private VelremexGroup mVelremexGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built in code rather than inflated from a layout.
		ActivityList = new Friends_Group_Activity_Info_Fragment(this);
		setContentView(ActivityList);
		mVelremexGroup = (VelremexGroup) findObject("_key_obj");
		ActivityList.loadVelremexGroup(mVelremexGroup);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The content view gets this call only through this explicit forward.
		ActivityList.onResume();
	}

	@Override
	public void onClick(View v) {

	}
}
