/*
 * Lists journeys matching the search text stored under "_key_search". The title is that text, or a
 * generic search title when it is absent. The JourneyListView is set up in Search mode with the
 * text, and the activity forwards onResume and onDestroy to it.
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

@InjectLayout(layout = R.layout.ac_journey_list_layout)
public final class JourneySearchActivity extends AppFlowActivity {
	@InjectView(id = R.id.journey_list_view)
	private JourneyListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);

		String search = findString("_key_search");

		enableLeftButton();
		setTitleText(search != null ? search : "搜索");
		disableRightButton();

		// The search text is passed as found, even when it is null.
		listView.initJourneyOperate(JourneyOperate.Search, null, null, search,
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
		// Only the left header button is handled; it finishes without the exit animation.
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		}
	}

}
