/*
 * Shows the user agreement page from activity_protocol with a fixed title, and the left top-bar
 * button finishes the activity.
 */
package com.velremex.android.ui.base;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public final class ProtocolActivity extends ParentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("途图乐用户协议");
	}
	
	@Override
	public void onClick(View v) {
		// Only the left top-bar button is handled, and any other click does nothing.
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		}
	}
}
