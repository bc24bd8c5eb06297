/*
 * Shows journey search results from the condition passed under KEY_CONDITION. It hands that
 * condition to the list view and triggers the first load. When no condition arrives, a default one
 * is used and a short toast is shown.
 */
package com.velremex.android.ui.journey;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.JourneySearchListView;

public final class JourneyActivity_Search_List extends FlowActivity {

	/**
	 * JourneyActivity_Search stores its condition under this key.
	 */
	public static final String			KEY_CONDITION	= "_key_condition";

	private JourneySearchListView		listView;
	private JourneySearchCondition		condition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_search_list);
		setView();
	}

	public void setView() {
		condition = (JourneySearchCondition) findObject(KEY_CONDITION);
		// A missing extra falls back to a new default condition, so the list still loads.
		if (condition == null) {
			condition = new JourneySearchCondition();
			Toast.makeText(this, "搜索条件为空", Toast.LENGTH_SHORT).show();
		}
		listView = (JourneySearchListView) findViewById(R.id.activity_journey_search_listview);
		setTitleText("行程列表");
		enableLeftButtonText();
		disableRightButton();
		// The condition must be set before onReload so the first load uses it.
		listView.setJourneySearchCondition(condition);// 设置搜索条件，自动搜索
		listView.onReload();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			this.finish();
			break;
		}
	}

}
