/*
 * Shows the group agreement page from activity_protocol_group, titled from a string resource, and
 * the left top-bar button finishes the activity.
 */
package com.velremex.android.ui.base;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public final class ProtocolGroupActivity extends ParentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_group);
		enableLeftButtonText();
		disableRightButton();
		setTitleText(R.string.title_protocol_group);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on any view other than the left top-bar button are ignored.
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		}
	}
}
