/*
 * Callbacks for four menu entries, plus notice when a layout finishes.
 */
package com.velremex.android.widget;

import android.view.View;

public interface OnMenuMyClickListener {
	void onMyGroupClick();

	void onMyCostClick();

	void onMyTeamClick();

	void onMyInfoClick();

	void onLayoutFinish(View view);
}
