/*
 * Shows the group protocol page under a titled top bar; the left top-bar button, its only handled
 * click, closes the screen with an animation.
 */
package com.velremex.android.ui.my;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.ui.R;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;

@InjectLayout(layout = R.layout.ac_group_protocol)
public final class GroupProtocolActivity extends AppFlowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);

		enableLeftButton();
		disableRightButton();
		setTitleText(R.string.title_protocol_group);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.head_top_bar_left: {
			finishWithAnim();
		}
			break;
		}
	}
}
