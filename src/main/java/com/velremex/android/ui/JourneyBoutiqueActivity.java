/*
 * Shows travel journeys in boutique mode. onCreate configures the injected JourneyListView once,
 * and onResume and onDestroy are forwarded to it. Only the left title-bar button is active, and it
 * closes the screen.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.view.View;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.view.JourneyListView;
import com.velremex.android.view.JourneyOperate;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 精彩路书
 */
@InjectLayout(layout = R.layout.ac_journey_list_layout)
public final class JourneyBoutiqueActivity extends AppFlowActivity {
	@InjectView(id = R.id.journey_list_view)
	private JourneyListView listView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("路书/攻略");
		disableRightButton();

		// Called after injection, which is what assigns listView; the later onResume forwarding
		// relies on this setup having run.
		listView.initJourneyOperate(JourneyOperate.Boutique, null, null, null,
				false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView.onDestory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		}
	}

}
