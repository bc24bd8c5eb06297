package com.velremex.android.ui;

import android.os.Bundle;

import com.velremex.android.common.VelremexActivityManager;

/**
 * Keeps each flow activity registered with VelremexActivityManager from onCreate until onDestroy.
 */
public abstract class FlowActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Register this activity
		VelremexActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregister this activity
		VelremexActivityManager.removeActivity(this);
	}
}
