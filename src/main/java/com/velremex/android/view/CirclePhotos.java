package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * v1's name for the round image view of the widget package.
 */
public class CirclePhotos extends com.velremex.android.widget.CirclePhotos {

	public CirclePhotos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
