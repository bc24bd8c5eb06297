/*
 * Shows the member list of a group. onCreate takes the group from CommonObject under
 * "_key_group_obj", falls back to findObject with the same key, reads the edit mode from
 * "_key_activity_mode", and passes both to GroupMemberListView.
 */
package com.velremex.android.ui.friends;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.GroupMemberListView;

public final class Friends_Group_Menbers extends ParentActivity {
	private GroupMemberListView mListView;
	private VelremexGroup mVelremexGroup;
	private int editMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_group_menbers);
		VelremexGroup velremexGroup = (VelremexGroup) CommonObject.findObject("_key_group_obj");
		editMode=findInteger("_key_activity_mode");
		if(velremexGroup==null){
			velremexGroup=(VelremexGroup) findObject("_key_group_obj");
		}
		mVelremexGroup = velremexGroup;
		setView();
	}
	
	private void setView(){
		enableLeftButtonText();
		disableRightButton();
		setTitleText("群成员");
		mListView = (GroupMemberListView)findViewById(R.id.activity_friends_group_menbers_list);
		mListView.loadVelremexGroup(mVelremexGroup,editMode);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.head_top_bar_left:
				finish();
				break;
		}
	}
}
