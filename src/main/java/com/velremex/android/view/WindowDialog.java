/*
 * Base class for dialogs that keeps the context and a LayoutInflater built from it for subclasses
 * to create their content. It uses the window_theme_dialog style unless a theme is given.
 */
package com.velremex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velremex.android.ui.R;

public abstract class WindowDialog extends Dialog {
	 protected Context mContext;
	 protected LayoutInflater mInflater;
	 public WindowDialog(Context context)
	 {
		 this(context, R.style.window_theme_dialog);
	 }
	 public  WindowDialog(Context context, int theme)
	 {
		 super(context, theme);
		 mContext = context;
		 mInflater = LayoutInflater.from(context);
	 }
}
