/*
 * Base activity that keeps itself registered in AppActivityManager from creation to destruction
 * and turns the back key into finishWithAnim.
 */
package com.velremex.android;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 具备流程管理功能
 * 
 */
public abstract class AppFlowActivity extends AppBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivityManager.addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppActivityManager.removeActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns false without calling super, so the default back handling never runs.
			finishWithAnim();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
