/*
 * A custom view that wraps a GroupActivityListView for a group's activities. It passes the group
 * to the list and forwards its onResume, onReload and onDestory calls to the list.
 */
package com.velremex.android.ui.friends.group;

import android.content.Context;
import android.util.AttributeSet;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.AbstactFragment;
import com.velremex.android.widget.GroupActivityListView;

public final class Friends_Group_Activity_Info_Fragment extends
		AbstactFragment {
	static final String TAG = "Friends_Group_Activity_View";
	private GroupActivityListView mListView;

	public Friends_Group_Activity_Info_Fragment(Context context) {
		this(context, null);
	}

	public Friends_Group_Activity_Info_Fragment(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Friends_Group_Activity_Info_Fragment(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater.inflate(R.layout.activity_friends_group_act, this);
		loadView();
	}

	

	private void loadView() {
		mListView = (GroupActivityListView) findViewById(R.id.activity_friends_group_act_list);
		mHandler.showProgressDialog(false);
	}
	public void loadVelremexGroup(VelremexGroup velremexGroup){
		// A null group is ignored, so the list keeps whatever group it had before.
		if(velremexGroup!=null){
			mListView.setVelremexGroup(velremexGroup);
		}
	}

	@Override
	public void onResume() {
		mListView.onResume();
	}

	@Override
	public void onReload() {
		mListView.onReload();
	}

	@Override
	public void onDestory() {
		mListView.onDestory();
	}

}
