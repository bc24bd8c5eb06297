/*
 * Callback reporting a tapped item by its integer position.
 */
package com.velremex.android.widget;

public interface OnMyItemClickListener {

	void onMyItemClick(int position);
}
