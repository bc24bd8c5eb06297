/*
 * Adds no behaviour of its own: both constructors only chain to BaseLinearlayout, which supplies
 * everything else.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 行程预览中的行程安排列表
 * 
 */
public final class JourneyScheduleLayout extends BaseLinearlayout {

	public JourneyScheduleLayout(Context context) {
		this(context, null);
	}

	public JourneyScheduleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
