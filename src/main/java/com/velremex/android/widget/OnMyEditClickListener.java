/*
 * Callback for an edit action; its string argument is named from.
 */
package com.velremex.android.widget;

public interface OnMyEditClickListener {
	void onMyEditClick(final String from);
}
