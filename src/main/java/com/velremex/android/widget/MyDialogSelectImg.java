package com.velremex.android.widget;

import android.content.Context;

/**
 * Picker whose rows may carry an icon (imgs[i] beside items[i]).
 */
public class MyDialogSelectImg extends MyDialogSelect {

	public MyDialogSelectImg(Context context, String title, String[] items, OnMyItemClickListener listener) {
		super(context, title, items, null, listener);
	}

	public MyDialogSelectImg(Context context, String title, String[] items, int[] imgs,
			OnMyItemClickListener listener) {
		super(context, title, items, imgs, listener);
	}
}
