/*
 * Single callback reporting which button was pressed, by integer id.
 */
package com.velremex.android.widget;

public interface OnMyClickListener {
	public void onButtonClick(final int buttonId);
}
