/*
 * Two callbacks, one for the OK choice and one for cancel.
 */
package com.velremex.android.widget;

public interface OnMySelectClickListener {
	void onMyOkClick();

	void onMyCancelClick();
}
